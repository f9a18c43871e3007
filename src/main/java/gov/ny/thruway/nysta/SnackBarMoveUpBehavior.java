/*
 * CoordinatorLayout behavior that keeps the view it is attached to above a Snackbar. It watches
 * any Snackbar layout as a dependency and slides the view up by the amount of the Snackbar that is
 * showing. When the Snackbar goes away, it animates the view back to its resting position.
 */
package gov.ny.thruway.nysta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.snackbar.Snackbar;

public class SnackBarMoveUpBehavior extends CoordinatorLayout.Behavior <View> {
    public SnackBarMoveUpBehavior(){}

    public SnackBarMoveUpBehavior(Context context, AttributeSet attrs) {

    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only Snackbar layouts are treated as dependencies, so other siblings never trigger the
        // callbacks below.
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The offset is the Snackbar's translation minus its height, capped at 0 so the view never
        // moves down. For example, a fully shown 48px Snackbar with translation 0 gives -48, while
        // one still sliding in with translation 48 gives 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        ViewPropertyAnimatorCompat ani = ViewCompat.animate(child);
        ani.translationY(translationY);
        ani.start();
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        // When the Snackbar is removed, the view is animated back to an offset of 0.
        ViewPropertyAnimatorCompat ani = ViewCompat.animate(child);
        ani.translationY(0);

        ani.start();
    }
}
