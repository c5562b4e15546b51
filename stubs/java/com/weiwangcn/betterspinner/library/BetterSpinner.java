package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Stand-in for BetterSpinner, which no registry serves: an AutoCompleteTextView that is not typed
 * into and lists all its choices when tapped; the chosen one becomes its text.
 */
public class BetterSpinner extends AutoCompleteTextView {

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
        setFocusable(false);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        showDropDown();
        return handled;
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /**
     * Every choice stays listed whatever the text shows.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering("", keyCode);
    }
}
