// Stands in for the Fragmentation library's DefaultVerticalAnimator (not served here): the page slides up in, down out.
package me.yokeyword.fragmentation.anim;

import com.example.qiwan.sdk.R;

public class DefaultVerticalAnimator extends FragmentAnimator {
    public DefaultVerticalAnimator() {
        super(R.anim.v_fragment_enter, 0, 0, R.anim.v_fragment_exit);
    }
}
