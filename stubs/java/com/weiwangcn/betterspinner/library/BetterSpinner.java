// Stands in for com.weiwangcn.betterspinner.library.BetterSpinner (not served by any registry): a drop-down text field over its adapter.
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

public class BetterSpinner extends AutoCompleteTextView implements AdapterView.OnItemClickListener {

    public BetterSpinner(Context context) {
        this(context, null);
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the field is chosen from the list, not typed
        setInputType(InputType.TYPE_NULL);
        setKeyListener(null);
        setOnItemClickListener(this);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll();
            }
        });
    }

    /** Opens the drop-down with every item of the adapter, whatever the current text. */
    public void showAll() {
        if (getAdapter() != null) {
            performFiltering("", 0);
            showDropDown();
        }
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            dismissDropDown();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the chosen item becomes the text (its TextWatchers see it); the list closes
        setText(String.valueOf(getAdapter().getItem(position)), false);
        dismissDropDown();
    }
}
