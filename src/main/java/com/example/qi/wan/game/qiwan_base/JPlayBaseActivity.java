package com.example.qi.wan.game.qiwan_base;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the SDK's own screens: back presses go to the top page first (see SupportActivity).
 */
public abstract class JPlayBaseActivity extends SupportActivity {
}
