/*
 * A clickable text span whose text color follows the public selected flag, with a background
 * painted only while selected and underlining always turned off. Subclasses supply the click
 * handling.
 */
package app.study;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

// 高亮的可点击的Span类
public abstract class HighlightClickableSpan extends ClickableSpan {
    public boolean selected;
    public final int normalColor;
    public final int selectedColor;
    public final int selectedBgColor;

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(selected ? selectedColor : normalColor);
        if(this.selected){
            // When not selected, bgColor is left as the paint already had it.
            ds.bgColor = selectedBgColor;
        }
        ds.setUnderlineText(false);
    }

    public HighlightClickableSpan(int normalColor, int selectedColor, int selectedBgColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.selectedBgColor = selectedBgColor;
    }
}
