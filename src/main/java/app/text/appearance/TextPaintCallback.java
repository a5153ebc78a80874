/*
 * Wraps a font callback so that a typeface reported through j is first applied to the given
 * TextPaint by TextAppearance.applyFontToPaint and then passed on, while i is forwarded unchanged.
 */
package app.text.appearance;

import android.graphics.Typeface;
import android.text.TextPaint;

import i.c_2;

public class TextPaintCallback extends c_2 {
    public final TextAppearance appearance;

    public final TextPaint paint;

    public final c_2 delegate;

    public TextPaintCallback(TextAppearance textAppearance, TextPaint textPaint, c_2 fontCallback) {
        super(4);
        appearance = textAppearance;
        paint = textPaint;
        delegate = fontCallback;
    }

    @Override
    public void i(int i) {
        delegate.i(i);
    }

    @Override
    public void j(Typeface typeface, boolean z) {
        appearance.applyFontToPaint(paint, typeface);
        delegate.j(typeface, z);
    }
}
