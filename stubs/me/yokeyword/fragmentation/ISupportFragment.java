// Stands in for the Fragmentation library's ISupportFragment (not served here): what start() and back dispatch need.
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportFragment {
    boolean onBackPressedSupport();

    FragmentAnimator onCreateFragmentAnimator();
}
