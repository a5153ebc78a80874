/*
 * Reads a text appearance style into fields once, in the constructor, and applies it to a
 * TextPaint. updateTextPaint first sets the typeface ensureTypeface picks synchronously, then
 * calls fetchFont, whose result reaches the same paint through TextPaintCallback; colour and
 * shadow are set right after. typeface and fontResolved are shared mutable state: once
 * fontResolved is true, fetchFont hands back the stored typeface at once instead of loading.
 */
package app.text.appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import i.c_2;

public class TextAppearance {
  /**
   * Size in pixels from getDimension on index 0, or 0 when unset; not final, unlike the other
   * style values.
   */
  public float textSize;

  public final ColorStateList textColor;
  public final int textStyle;
  public final int fontFamilyIndex;

  public final ColorStateList shadowColor;
  public final float shadowDx;
  public final float shadowDy;
  public final float shadowRadius;

  public final int fontId;
  public final String fontFamily;
  public Typeface typeface;
  /**
   * Set to true when fontId is 0 or when a load succeeds or fails, and never reset, so once set
   * fetchFont stops loading.
   */
  public boolean fontResolved = false;

  public final boolean hasLetterSpacing;
  public final float letterSpacing;

  /**
   * Reads two attribute arrays from the same style and recycles each right after use; the integer
   * arguments are positions in the array passed to each obtainStyledAttributes call.
   */
  public TextAppearance(Context context, int resId) {
    TypedArray obtainedStyles =
        context.obtainStyledAttributes(resId, h1.a_2.C);

    textSize = obtainedStyles.getDimension(0, 0);

    textColor = AttributeResolver.resolveColorStateList(context, obtainedStyles, 3);
    AttributeResolver.resolveColorStateList(context, obtainedStyles, 4);
    AttributeResolver.resolveColorStateList(context, obtainedStyles, 5);

    textStyle = obtainedStyles.getInt(2, Typeface.NORMAL);
    fontFamilyIndex = obtainedStyles.getInt(1, 1);

    // Index 12 wins when it has a value, else 10, and fontId and fontFamily both come from that
    // same index.
    final int fontNameIdx =
            obtainedStyles.hasValue(12)
                    ? 12
                    : 10;
    // 0 when the value is not a resource reference, such as a plain family name, which fetchFont
    // treats as already resolved.
    fontId = obtainedStyles.getResourceId(fontNameIdx, 0);
    fontFamily = obtainedStyles.getString(fontNameIdx);
    obtainedStyles.getBoolean(14, false);

    shadowColor = AttributeResolver.resolveColorStateList(context, obtainedStyles, 6);
    shadowDx = obtainedStyles.getFloat(7, 0);
    shadowDy = obtainedStyles.getFloat(8, 0);
    shadowRadius = obtainedStyles.getFloat(9, 0);

    obtainedStyles.recycle();

    obtainedStyles = context.obtainStyledAttributes(resId, h1.a_2.u);
    hasLetterSpacing = obtainedStyles.hasValue(0);
    letterSpacing = obtainedStyles.getFloat(0, 0);

    obtainedStyles.recycle();
  }

  /**
   * Passes the current typeface with true to fontCallback.j when no load is needed; otherwise it
   * starts a load whose result arrives later through the anonymous callback, with false.
   */
  public void fetchFont(Context context, final c_2 fontCallback) {
    ensureTypeface();
    if (fontId == 0)
      fontResolved = true;

    if (fontResolved) {
      fontCallback.j(typeface, true);
      return;
    }

    try {
      w.e_2.a_2 callback = new w.e_2.a_2() {
        @Override
        public void d(Typeface typeface) {
          // The loaded typeface is recombined with textStyle before it replaces the field, and
          // fontResolved is set before fontCallback is told.
          TextAppearance.this.typeface = Typeface.create(typeface, textStyle);
          fontResolved = true;
          fontCallback.j(TextAppearance.this.typeface, false);
        }

        @Override
        public void c(int reason) {
          // On failure typeface keeps the value ensureTypeface chose.
          fontResolved = true;
          fontCallback.i(reason);
        }
      };
      TypedValue value = new TypedValue();
      // A restricted context passes -4 to callback.a instead of starting a load.
      if (context.isRestricted()) {
        callback.a(-4, null);
      }
      else {
        w.e_2.a(context, fontId, value, 0, callback, null, false);
      }
    }
    catch (Resources.NotFoundException e) {
      fontResolved = true;
      fontCallback.i(1);
    }
    catch (Exception e) {
      Log.d("TextAppearance", "Error loading font " + fontFamily, e);
      fontResolved = true;
      fontCallback.i(-3);
    }
  }

  /**
   * The paint gets the fallback typeface right away; fetchFont may later replace it through
   * TextPaintCallback, or reapply the stored one at once when already resolved.
   */
  public void updateTextPaint(Context context, TextPaint textPaint, c_2 fontCallback) {
    ensureTypeface();
    applyFontToPaint(textPaint, typeface);

    fetchFont(context, new TextPaintCallback(this, textPaint, fontCallback));

    ColorStateList textColor = this.textColor;
    // The colour is looked up for the paint's drawableState, falling back to the list's default
    // colour, or black when there is no textColor.
    textPaint.setColor(
      textColor != null
        ? textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor())
        : Color.BLACK);

    float shadowRadius = this.shadowRadius;
    float shadowDx = this.shadowDx;
    float shadowDy = this.shadowDy;
    ColorStateList shadowColor = this.shadowColor;
    // Without a shadowColor the shadow colour is transparent, so the radius and offsets draw
    // nothing visible.
    textPaint.setShadowLayer(
      shadowRadius,
      shadowDx,
      shadowDy,
      shadowColor != null
        ? shadowColor.getColorForState(textPaint.drawableState, shadowColor.getDefaultColor())
        : Color.TRANSPARENT);
  }

  /**
   * Prefers fontFamily by name. Only if that leaves typeface null does it map fontFamilyIndex and
   * apply textStyle: 1 is sans serif and also the constructor's default, 2 serif, 3 monospace,
   * anything else default. A typeface already set, such as one from a finished load, is kept.
   */
  public final void ensureTypeface() {
    if (typeface == null && fontFamily != null)
      typeface = Typeface.create(fontFamily, textStyle);

    if (typeface == null) {
      switch (fontFamilyIndex) {
        case 1:
          typeface = Typeface.SANS_SERIF;
          break;
        case 2:
          typeface = Typeface.SERIF;
          break;
        case 3:
          typeface = Typeface.MONOSPACE;
          break;
        default:
          typeface = Typeface.DEFAULT;
          break;
      }

      typeface = Typeface.create(typeface, textStyle);
    }
  }

  public void applyFontToPaint(TextPaint textPaint, Typeface typeface) {
    textPaint.setTypeface(typeface);

    // style bits requested but not provided by the typeface are faked on the paint
    int missingStyle = textStyle & ~typeface.getStyle();
    textPaint.setFakeBoldText((missingStyle & Typeface.BOLD) != 0);
    textPaint.setTextSkewX((missingStyle & Typeface.ITALIC) != 0 ? -0.25f : 0);

    textPaint.setTextSize(textSize);

    // Without a letter spacing in the style, the paint keeps the spacing it already had.
    if (hasLetterSpacing)
      textPaint.setLetterSpacing(letterSpacing);
  }
}
