/*
 * Puts a clear icon in the end compound-drawable slot and keeps it in step with focus and text.
 * The text watcher and focus changes both call showDelete, and onTouchEvent treats a finger lifted
 * inside the end padding as a tap on the icon. The other compound drawables are left as they are.
 */
package com.example.qi.wan.game.qiwan_base.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText with a delete icon at its end, shown while it has focus and text; tapping the icon
 * clears the text. Edits are reported through setOnAfterTextChanged.
 */
public class EditTextWithDeleteV2 extends AppCompatEditText {
    public interface OnAfterTextChanged {
        void afterTextChanged(Editable s);
    }

    private Drawable mDelete;
    private OnAfterTextChanged mAfterTextChanged;

    public EditTextWithDeleteV2(Context context) {
        this(context, null);
    }

    public EditTextWithDeleteV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses a platform icon sized to 1.2 times the text size; for example, 48 px text gives a
        // 57 px square. setBounds is needed because setCompoundDrawablesRelative draws using the
        // drawable's own bounds.
        mDelete = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (getTextSize() * 1.2f);
        mDelete.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDelete();
                if (mAfterTextChanged != null) {
                    mAfterTextChanged.afterTextChanged(s);
                }
            }
        });
    }

    public String getTextString() {
        return getText() == null ? "" : getText().toString();
    }

    public void setOnAfterTextChanged(OnAfterTextChanged listener) {
        mAfterTextChanged = listener;
    }

    /** The editing view: this one. */
    public EditTextWithDeleteV2 getEditor() {
        return this;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showDelete();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking the end slot (index 2 in relative order) means taps count only while the icon
        // is shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] == mDelete) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // The icon area is the end padding, which is on the right in LTR and on the left in
            // RTL.
            if (rtl ? event.getX() <= getTotalPaddingLeft() : event.getX() >= getWidth() - getTotalPaddingRight()) {
                // Setting empty text fires the watcher, which hides the icon and notifies the
                // listener.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void showDelete() {
        if (mDelete == null) {
            return;
        }
        Drawable[] d = getCompoundDrawablesRelative();
        // The relative setter keeps the start, top and bottom drawables and replaces only the end
        // one.
        setCompoundDrawablesRelative(d[0], d[1], isFocused() && length() > 0 ? mDelete : null, d[3]);
    }
}
