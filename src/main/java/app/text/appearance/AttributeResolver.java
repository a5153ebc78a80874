/*
 * Static helpers that read a colour state list or drawable from a styled attribute array and test
 * the configured font scale. Each resolve method tries d.a_2 first when the index holds a non-zero
 * resource id and returns that result unless it is null. Otherwise it falls back to the array's
 * own getter.
 */
package app.text.appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.TintTypedArray;

//Helper class to resolve attributes values from context and style.
public class AttributeResolver {
    /**
     * Checks run on the wrapped TypedArray (mWrapped), but the fallback goes through the
     * TintTypedArray's getColorStateList.
     */
    public static ColorStateList resolveTintColorStateList(Context context, TintTypedArray styleArrayContainer, int which) {
        TypedArray styleArray = styleArrayContainer.mWrapped;
        if (styleArray.hasValue(which)) {
            int resourceId = styleArray.getResourceId(which, 0);
            // getResourceId returns the default 0 when the value is not a resource reference, such
            // as an inline colour, which skips straight to the fallback.
            if (resourceId != 0) {
                ColorStateList colorStateList = d.a_2.a(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }

        return styleArrayContainer.getColorStateList(which);
    }

    public static ColorStateList resolveColorStateList(Context context, TypedArray styleArray, int which) {
        if (styleArray.hasValue(which)) {
            int resourceId = styleArray.getResourceId(which, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = d.a_2.a(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }

        return styleArray.getColorStateList(which);
    }

    public static Drawable resolveDrawable(Context context, TypedArray styleArray, int which) {
        if (styleArray.hasValue(which)) {
            int resourceId = styleArray.getResourceId(which, 0);
            if (resourceId != 0) {
                Drawable drawable = d.a_2.b(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }

        return styleArray.getDrawable(which);
    }

    public static boolean isLargeFontScale(Context context) {
        // For example, fontScale 1.3 or 1.5 gives true, 1.15 gives false.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        // Any scale counted here, such as 2.0, is also large for isLargeFontScale.
        return context.getResources().getConfiguration().fontScale >= 2;
    }
}
