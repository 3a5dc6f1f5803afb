/*
 * Flips between two child views in 3D. rotate() turns the shown view from 0 to 90 degrees about
 * the pivot's axis, and when that animation ends it hides that view, resets its angle and turns
 * the other view in from -90 to 0. Both setFrontView and setBackView must run before a flip,
 * because rotate dereferences both views. The back view starts GONE, so only the front shows at
 * first. Camera distance is depthZ scaled by screen density.
 */
package com.selmeza.booster2021;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the two faces of the app. A flip turns the shown face away in 3D about the pivot's axis
 * and turns the other one in, each in half the animation duration.
 */
public class Rotate3DView extends FrameLayout {
    private View frontView;
    private View backView;
    private RotatePivot pivot = RotatePivot.yPivot;
    private float depthZ;
    private long animationDuration;

    public Rotate3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrontView(View view) {
        this.frontView = view;
        addView(view);
    }

    public void setBackView(View view) {
        this.backView = view;
        view.setVisibility(View.GONE);
        addView(view);
    }

    public void setPivot(RotatePivot pivot) {
        this.pivot = pivot;
    }

    public void setDepthZ(float depthZ) {
        this.depthZ = depthZ;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void rotateFrontViewToBackView() {
        rotate(this.frontView, this.backView);
    }

    public void rotateBackViewToFrontView() {
        rotate(this.backView, this.frontView);
    }

    private void rotate(final View from, final View to) {
        final Property<View, Float> axis = this.pivot == RotatePivot.yPivot ? View.ROTATION_Y : View.ROTATION_X;
        // Camera distance is given in pixels, so depthZ is scaled by density: depthZ 8000 at
        // density 2 gives 16000, which keeps the same perspective on denser screens.
        float distance = this.depthZ * getResources().getDisplayMetrics().density;
        from.setCameraDistance(distance);
        to.setCameraDistance(distance);
        // Each half gets animationDuration / 2 by integer division, so an odd duration such as 501
        // ms gives two halves of 250 ms.
        ObjectAnimator turnAway = ObjectAnimator.ofFloat(from, axis, 0.0F, 90.0F).setDuration(this.animationDuration / 2);
        turnAway.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                from.setVisibility(View.GONE);
                // The hidden view's angle goes back to 0 so it is not left turned edge-on at 90
                // degrees.
                axis.set(from, 0.0F);
                to.setVisibility(View.VISIBLE);
                // The second half starts only from the first half's end listener, so the two
                // halves run one after the other and never overlap.
                ObjectAnimator.ofFloat(to, axis, -90.0F, 0.0F).setDuration(Rotate3DView.this.animationDuration / 2).start();
            }
        });
        turnAway.start();
    }

    public enum RotatePivot {
        xPivot, yPivot
    }
}
