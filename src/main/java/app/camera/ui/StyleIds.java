package app.camera.ui;

import gov.ny.thruway.nysta.R;

/**
 * These arrays are public, static and mutable, so every user shares the same instances.
 */
public final class StyleIds {
    // Once literal attr ids (given after each set); they name the attrs of res/values/attrs.xml now.
    public static final int[] attrIdsSet1 = {R.attr.selectHint, R.attr.text}; // 2130969214, 2130969552
    public static final int[] attrIdsSet2 = {R.attr.navItemIcon, R.attr.navItemText}; // 2130969085, 2130969102
    public static final int[] attrIdsSet3 = {R.attr.helpEnabled, R.attr.text}; // 2130969024, 2130969552
    public static final int[] attrIdsSet4 = {R.attr.hint, R.attr.text}; // 2130969039, 2130969552
    public static final int[] attrIdsSet5 = {R.attr.indicator, R.attr.ratingLabel, R.attr.ratingValue}; // 2130969077, 2130969479, 2130969480
    public static final int[] attrIdsSet6 = {R.attr.helpIcon, R.attr.helpIconTint}; // 2130969027, 2130969055
}
