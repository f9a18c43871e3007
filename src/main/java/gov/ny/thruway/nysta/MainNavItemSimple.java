package gov.ny.thruway.nysta;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.ui.StyleIds;

/**
 * A navigation item that shows an icon and a label, both set from layout XML attributes.
 */
public class MainNavItemSimple extends LinearLayout {

    public Drawable icon;
    public String text;

    public ImageView iconView;
    public TextView textView;

    public MainNavItemSimple(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Set this view's attributes from the values defined in the layout XML
        TypedArray a = getContext().obtainStyledAttributes(
                attributeSet, StyleIds.mainNavItemAttrs, 0, 0
        );

        try {
            // Indexes 0 and 1 are positions in StyleIds.mainNavItemAttrs, so this order must match that
            // array.
            icon = a.getDrawable(0);
            text = a.getString(1);
        }
        finally {
            // release the TypedArray so that it can be reused.
            a.recycle();
        }

        // Inflate the layout
        inflate(getContext(), R.layout.main_nav_item_simple, this);

        // Initialize text and image components
        iconView = findViewById(R.id.item_icon);
        textView = findViewById(R.id.item_text);
        // An attribute left out of the XML keeps the default from main_nav_item_simple.
        if (icon != null) iconView.setImageDrawable(icon);
        if (text != null) textView.setText(text);
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    /**
     * The setters update the view immediately. A null icon clears the image, and null text shows
     * an empty label.
     */
    public void setIcon(Drawable newIcon) {
        icon = newIcon;
        iconView.setImageDrawable(icon);
    }

    public void setText(String newText) {
        text = newText;
        textView.setText(text);
    }
}
