// Stands in for com.weiwangcn.betterspinner.library.BetterSpinner (not served by any registry): a drop-down text field over its adapter.
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** Not typed into: a click opens the list of all the adapter's items, and the chosen one becomes the text. */
public class BetterSpinner extends AutoCompleteTextView {

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
        setOnClickListener(v -> showDropDown());
    }

    /** The text never filters the list. */
    @Override
    public boolean enoughToFilter() {
        return false;
    }
}
