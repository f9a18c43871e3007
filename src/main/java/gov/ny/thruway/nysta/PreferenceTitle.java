/*
 * Label view for preference screens, built from a layout holding a plain text view and a help text
 * view. The helpEnabled attribute decides which one is shown and which one gets all text, touch
 * and click handling. Only the help variant forwards a help-click listener.
 */
package gov.ny.thruway.nysta;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.ui.StyleIds;

public class PreferenceTitle extends LinearLayout {
    public String text;
    public boolean helpEnabled;
    public TextView textView;

    public PreferenceTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.text = "";
        this.helpEnabled = false;

        LinearLayout.inflate(getContext(), R.layout.preference_title_layout, this);

        TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, StyleIds.preferenceTitleAttrs, 0, 0);

        // Index 1 holds the text and index 0 the help flag, which defaults to false. The text is
        // null if the attribute is absent.
        this.text = attrsArray.getString(1);
        this.helpEnabled = attrsArray.getBoolean(0, this.helpEnabled);

        attrsArray.recycle();

        if (this.helpEnabled) {
            this.textView = findViewById(R.id.help_textview);
            this.textView.setVisibility(VISIBLE);

            findViewById(R.id.plain_textview).setVisibility(GONE);
        } else {
            this.textView = findViewById(R.id.plain_textview);
            this.textView.setVisibility(VISIBLE);

            findViewById(R.id.help_textview).setVisibility(GONE);
        }

        setText(this.text);
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finished tap also fires this view's click handling, which clicks the visible text view
        // too.
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        // The visible text view's own touch handling decides whether the event is consumed.
        return textView.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return textView.performClick();
    }

    public void setOnHelpClickedListener(TextViewWithHelp.OnHelpClickListener listener) {
        // Ignored for the plain variant. The cast requires help_textview to be a TextViewWithHelp.
        if (helpEnabled) {
            ((TextViewWithHelp) this.textView).setOnHelpClickedListener(listener);
        }
    }

    public void setText(String text) {
        this.text = text;
        this.textView.setText(text);

        // Redraws after the text change.
        invalidate();
    }
}
