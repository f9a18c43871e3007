/*
 * Text view that shows a tinted help icon at its end edge and tells apart taps on that icon from
 * taps on the rest of the text. The constructor reads the tint from a styled attribute and places
 * the tinted icon as the end compound drawable. onTouchEvent sets helpIconPressed on a qualifying
 * release and calls performClick. performClick then routes to the help listener or to the normal
 * click path, and clears the flag either way.
 */
package gov.ny.thruway.nysta;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.camera.ui.StyleIds;
import app.util.AppUtils;

public class TextViewWithHelp extends AppCompatTextView {

    public int iconTint;
    public boolean helpIconPressed = false;
    public OnHelpClickListener helpClickListener;

    public TextViewWithHelp(Context context, AttributeSet attrs){
        super(context, attrs);

        Context wrapper = getContext();
        // The attributes are read through the StyleIds array, and the TypedArray is recycled right
        // after the single read.
        TypedArray a = wrapper.obtainStyledAttributes(attrs, StyleIds.textViewWithHelpAttrs, 0, 0);
        // Index 1 of textViewWithHelpAttrs gives the tint. twyBlue is used when the attribute is absent.
        this.iconTint = a.getColor(1, ContextCompat.getColor(wrapper, R.color.twyBlue) );
        a.recycle();

        Drawable helpIcon = ContextCompat.getDrawable(wrapper, R.drawable.ic_baseline_help);
        if (helpIcon != null) {
            // The drawable is wrapped and mutated before tinting, so the tint applies to this
            // view's copy rather than to every user of the shared resource.
            helpIcon = DrawableCompat.wrap(helpIcon).mutate();
            helpIcon.setTint(this.iconTint);
            helpIcon.setTintMode(PorterDuff.Mode.SRC_IN);
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, helpIcon, null);
            // 8dp of padding is converted to pixels for the current screen density and placed
            // between the text and the icon.
            this.setCompoundDrawablePadding(AppUtils.dpToPx(wrapper, 8));
        }

    }

    public interface OnHelpClickListener {
        public void onHelpClicked();
    }

    public int getIconTint() {
        return iconTint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // After the normal draw, each non-null compound drawable is wrapped, mutated and given
        // iconTint with SRC_IN. setIconTint only stores the color and invalidates, so it relies on
        // this pass.
        Drawable[] drawables = this.getCompoundDrawables();
        for ( Drawable icon : drawables ){
            if (icon != null) {
                icon = DrawableCompat.wrap(icon).mutate();
                icon.setTint(this.iconTint);
                icon.setTintMode(PorterDuff.Mode.SRC_IN);
                icon = DrawableCompat.unwrap(icon);
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN is needed for this view to receive the matching ACTION_UP. Any
        // other action, including a release away from the icon, falls through to the end, clears
        // the flag and returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        // Only the horizontal position is checked. An UP whose x lies within the end icon's
        // width of the right edge counts as a help tap.
        if (event.getAction() == MotionEvent.ACTION_UP && (event.getX() >= (this.getWidth() - this.getCompoundDrawables()[2].getBounds().width()) ) ) {
            // For example, with a 300px-wide view and a 24px icon, a release at any x of 276 or
            // more counts as a help tap.
            helpIconPressed = true;
            this.performClick();
            return true;
        }
        helpIconPressed = false;
        return false;
    }

    @Override
    public boolean performClick() {
        // The flag is reset on both branches, so a later click from the keyboard or accessibility
        // goes through the normal click path. If no help listener is set, an icon tap is treated
        // as an ordinary click.
        if (helpIconPressed && helpClickListener != null) {
            helpClickListener.onHelpClicked();
            helpIconPressed = false;
            return true;
        }
        else {
            helpIconPressed = false;
            return super.performClick();
        }
    }

    public void setIconTint(int color) {
        this.iconTint = color;
        invalidate();
    }

    public void setOnHelpClickedListener(OnHelpClickListener listener){
        this.helpClickListener = listener;
    }
}
