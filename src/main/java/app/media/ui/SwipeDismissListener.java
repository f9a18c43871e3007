/*
 * Lets the user drag a view vertically and dismiss it, reporting every offset to a Callback.
 * Touches go through onTouch. A downward or upward drag past the touch slop starts a swipe, which
 * moves the view with increasing resistance. On release, the view is either dismissed or animated
 * back to zero. The fields hold gesture state between events, so one instance should serve one
 * view at a time.
 */
package app.media.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeDismissListener implements View.OnTouchListener {
    /**
     * Set to -1 when a second finger lands, which blocks swiping until the next ACTION_DOWN sets a
     * real id.
     */
    public int activePointerId;
    public float lastY;

    /**
     * Once true, later moves keep swiping even if a Swipeable container stops allowing it; cleared
     * on up, cancel and second-finger down.
     */
    public boolean swiping;

    public float downX;
    public float downY;

    public Callback callback;
    public int touchSlop;
    public final float dismissThreshold;
    public final float maxTranslation;

    public interface Callback {
        void onTranslate(float translation);

        void onDismiss();
    }

    public interface Swipeable {
        boolean canSwipe();
    }

    public SwipeDismissListener(Callback callback, int touchSlop, float maxTranslation) {
        this.callback = callback;
        this.touchSlop = touchSlop;
        this.maxTranslation = maxTranslation;
        // The dismissal point is 20% of the maximum. For example, with maxTranslation 1000 the
        // view is dismissed past ±200.
        this.dismissThreshold = maxTranslation * 0.2f;
    }

    public static SwipeDismissListener create(View container, Callback callback) {
        // The maximum drag is half the screen height; a 2000 px display gives 1000 px, and so a
        // 200 px dismiss threshold.
        float maxTranslation = container.getContext().getResources().getDisplayMetrics().heightPixels * 0.5f;
        int touchSlop = ViewConfiguration.get(container.getContext()).getScaledTouchSlop();
        return new SwipeDismissListener(callback, touchSlop, maxTranslation);
    }

    /**
     * Does nothing when the view is already at rest. Otherwise it animates TRANSLATION_Y to zero
     * over 100 ms and reports each frame to the callback.
     */
    public void animateBack(final View container) {
        if (container.getTranslationY() != 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, 0).setDuration(100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final float translation = (float) animation.getAnimatedValue();
                    if (callback != null) {
                        callback.onTranslate(translation);
                    }
                }
            });
            animator.start();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(final View container, final MotionEvent event) {
        boolean success = false;

        // If we have a swipeable child who has a more important say... he gets first dibs
        if (!(container instanceof Swipeable) || ((Swipeable) container).canSwipe() || swiping) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getRawX();
                    lastY = downY = event.getRawY();
                    swiping = false;
                    activePointerId = event.getPointerId(event.getPointerCount() - 1);
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // A release counts only when exactly one pointer remains and no second finger
                    // interrupted the gesture.
                    final boolean single = activePointerId >= 0 && event.getPointerCount() == 1;

                    if (single && swiping) { // we're either snapping back to 0(or 1) or dismissing
                        final float finalTranslation = container.getTranslationY();
                        // The check is symmetric, so dragging up past the threshold dismisses just
                        // as dragging down does.
                        if ((finalTranslation > dismissThreshold) || (finalTranslation < -dismissThreshold)) {
                            if (callback != null) {
                                callback.onDismiss();
                            }
                            // Only a dismissal marks the event as consumed here; every other event
                            // is still offered to the container's own onTouchEvent.
                            success = true;
                        } else { // translate to zero
                            animateBack(container);
                        }
                    }
                    swiping = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN: {
                    // a second finger cancels the swipe
                    animateBack(container);
                    swiping = false;
                    activePointerId = -1;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final float rawX = event.getRawX();
                    final float rawY = event.getRawY();
                    final float totalDeltaY = rawY - downY;
                    final float totalDeltaX = rawX - downX;
                    final float deltaY = rawY - lastY;
                    // downX is overwritten on every move, so totalDeltaX is the X change since the
                    // previous event, while totalDeltaY stays measured from the down point.
                    downX = rawX;
                    lastY = rawY;

                    final boolean single = activePointerId >= 0 && event.getPointerCount() == 1;
                    // A swipe starts once the drag from the down point passes the touch slop and
                    // this step moves more vertically than horizontally.
                    if (single && (swiping || Math.abs(totalDeltaY) > touchSlop && Math.abs(deltaY) > Math.abs(totalDeltaX))) {
                        swiping = true;

                        float translation = container.getTranslationY();
                        // Resistance grows with distance: with a threshold of 200, the multiplier
                        // is 1 at 0, 0.75 at 200 and 0 at 400. Past 400 it turns negative and
                        // pulls the view back.
                        double multiplier = 1 - (Math.pow(Math.abs(translation), 2) / Math.pow(dismissThreshold * 2f, 2));
                        translation += (float) (multiplier * deltaY);

                        // The result is clamped to ±maxTranslation before it is applied and
                        // reported.
                        if (translation < -maxTranslation) {
                            translation = -maxTranslation;
                        } else if (translation > maxTranslation) {
                            translation = maxTranslation;
                        }
                        container.setTranslationY(translation);
                        if (callback != null) {
                            callback.onTranslate(translation);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }

        return success || container.onTouchEvent(event);
    }
}
