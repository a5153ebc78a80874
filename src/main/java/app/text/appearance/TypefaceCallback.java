/*
 * Sets a typeface on the object reached through its target, whichever of the two callback methods
 * fires; a cancelled flag makes later calls do nothing.
 */
package app.text.appearance;

import android.graphics.Typeface;

import i.c_2;

public final class TypefaceCallback extends c_2 {
    public final Typeface typeface;

    public final Target target;

    public boolean cancelled;

    public TypefaceCallback(TypefaceCallback.Target target, Typeface typeface) {
        super(4);
        this.typeface = typeface;
        this.target = target;
    }

    // Cancels the target's pending callback and applies the typeface when it changed.
    public final void applyTypeface(Typeface newTypeface) {
        if (this.cancelled) return;

        // target must be an a2.b_2, or this cast throws ClassCastException.
        a2.c_2 helper = ((a2.b_2) target).a;
        TypefaceCallback pending = helper.v;
        if (pending != null) {
            // pending may be this callback itself; the flag then stops only later calls, not this
            // one.
            pending.cancelled = true;
        }
        if (helper.s != newTypeface) {
            helper.s = newTypeface;
            helper.k();
        }
    }

    @Override
    public void i(int i) {
        // On i, the typeface given at construction is applied instead.
        applyTypeface(typeface);
    }

    @Override
    public void j(Typeface typeface, boolean z) {
        applyTypeface(typeface);
    }

    public interface Target {}
}
