package app.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.d_2;

import graphics.shadow.ShadowDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Lollipop-specific Fab implementation.
 */
public class FabLollipopImpl extends d_2 {

    public FabLollipopImpl(FloatingActionButton fab,
                    ShadowDelegate shadowViewDelegate) {
        super(fab, shadowViewDelegate);
    }

    @Override
    public float c() {
        return s.getElevation();
    }

    @Override
    public void j(final float elevation, final float hoveredFocusedTranslationZ,
            final float pressedTranslationZ) {
        // On API 21 no StateListAnimator is built; i() sets elevation and translationZ from the
        // view state instead.
        if (Build.VERSION.SDK_INT == 21) {
            // API 21 only refreshes the drawable state
            s.refreshDrawableState();
        } else {
            // Elevation and translationZ animators per drawable state
            final StateListAnimator stateListAnimator = new StateListAnimator();
            // StateListAnimator runs the first entry whose state set matches, so this order
            // decides which entry wins when several states hold at once.
            stateListAnimator.addState(
                    d_2.y,
                    createElevationAnimator(elevation, pressedTranslationZ));
            stateListAnimator.addState(
                    d_2.z,
                    createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(
                    d_2.A,
                    createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(
                    d_2.B,
                    createElevationAnimator(elevation, hoveredFocusedTranslationZ));

            // Set the elevation, then animate translationZ back to 0
            final AnimatorSet focusedTranslationZSet = new AnimatorSet();
            final List<Animator> animations = new ArrayList<>();
            animations.add(ObjectAnimator.ofFloat(s, "elevation", elevation)
                    .setDuration(0));
            // On API 22 to 24 an extra 100 ms step, to the current translationZ, runs before the
            // drop to 0, so this entry takes 200 ms there and 100 ms elsewhere.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && Build.VERSION.SDK_INT <= 24) {
                animations.add(
                        ObjectAnimator.ofFloat(s, View.TRANSLATION_Z,
                                s.getTranslationZ()).setDuration(100));
            }
            animations.add(ObjectAnimator.ofFloat(s, View.TRANSLATION_Z, 0)
                    .setDuration(100));
            // Sequential order: elevation is set at once, then translationZ moves, ending at 0.
            focusedTranslationZSet.playSequentially(animations.toArray(new Animator[0]));
            focusedTranslationZSet.setInterpolator(d_2.x);
            stateListAnimator.addState(d_2.C,
                    focusedTranslationZSet);

            // Last entry, reached only when no earlier state set matches; both values go to 0.
            stateListAnimator.addState(d_2.D,
                    createElevationAnimator(0, 0));
            s.setStateListAnimator(stateListAnimator);
        }

        if (o()) {
            s();
            throw null;
        }
    }

    @Override
    public void g() {
        // no-op
    }

    @Override
    public void h() {
        s();
        throw null;
    }

    @Override
    public void r() {
        // no-op
    }

    @Override
    public void i(int [] stateSet) {
        // Only API 21 uses this path; on later versions the StateListAnimator from j() handles
        // state changes.
        if (Build.VERSION.SDK_INT != 21) {
            return;
        }

        // On API 21 elevation and translationZ are set directly from the view state
        if (s.isEnabled()) {
            s.setElevation(d);
            // Pressed is checked first, so a pressed view that is also focused or hovered gets f,
            // not e.
            if (s.isPressed()) {
                s.setTranslationZ(f);
            } else if (s.isFocused() || s.isHovered()) {
                s.setTranslationZ(e);
            } else {
                s.setTranslationZ(0);
            }
        } else {
            // A disabled view always drops both values to 0, whatever its other states.
            s.setElevation(0);
            s.setTranslationZ(0);
        }
    }

    @Override
    public void n(ColorStateList tint) {
        // no-op
    }

    @Override
    public boolean o() {
        return ((FloatingActionButton.b_2) t).this$0.n || !q();
    }

    /**
     * Elevation jumps to its target at once (duration 0), while translationZ animates over 100 ms;
     * both start together.
     */
    public final Animator createElevationAnimator(final float elevation, final float translationZ) {
        final AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(s, "elevation", elevation).setDuration(0))
                .with(ObjectAnimator.ofFloat(s, View.TRANSLATION_Z, translationZ)
                        .setDuration(100));
        set.setInterpolator(x);
        return set;
    }

    @Override
    public void d(Rect rect) {
        // Three cases: when n is set, d() of the base class decides; when q() is false, every side
        // gets minus half of getSizeDimension() (56 gives -28); otherwise the rect is all zeros.
        if (((FloatingActionButton.b_2) t).this$0.n) {
            super.d(rect);
        } else if (!q()) {
            int padding = (0 - s.getSizeDimension()) / 2;
            rect.set(padding, padding, padding, padding);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }
}
