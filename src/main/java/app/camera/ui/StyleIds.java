package app.camera.ui;

/**
 * These arrays are public, static and mutable, so every user shares the same instances.
 */
public final class StyleIds {
    public static final int[] attrIdsSet1 = {2130969214, 2130969552};
    public static final int[] attrIdsSet2 = {2130969085, 2130969102};
    public static final int[] attrIdsSet3 = {2130969024, 2130969552};
    public static final int[] attrIdsSet4 = {2130969039, 2130969552};
    public static final int[] attrIdsSet5 = {2130969077, 2130969479, 2130969480};
    public static final int[] attrIdsSet6 = {2130969027, 2130969055};
}
