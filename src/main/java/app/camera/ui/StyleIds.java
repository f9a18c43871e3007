/*
 * Holds fixed arrays of attribute resource ids, one public static array for each kind of view,
 * with no behavior or other state of their own.
 */
package app.camera.ui;

public final class StyleIds {
    public static final int[] categorySelectViewAttrs = {2130969214, 2130969552};
    public static final int[] mainNavItemAttrs = {2130969085, 2130969102};
    public static final int[] preferenceTitleAttrs = {2130969024, 2130969552};
    public static final int[] selectViewLayoutAttrs = {2130969039, 2130969552};
    public static final int[] ratingViewAttrs = {2130969077, 2130969479, 2130969480};
    public static final int[] textViewWithHelpAttrs = {2130969027, 2130969055};
}
