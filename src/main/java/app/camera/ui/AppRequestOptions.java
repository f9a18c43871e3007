/*
 * RequestOptions subclass that narrows the return type of each option setter to AppRequestOptions,
 * so chained calls keep this type. Every method calls the superclass and casts its result back.
 * This holds because the superclass returns this object or a clone of it. AppRequestManager turns
 * any plain RequestOptions into this class before installing them as defaults.
 */
package app.camera.ui;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable{
    @Override
    public AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * Copies the non-default settings of requestOptions onto this object, with the same effect as
     * apply. AppRequestManager calls it on a fresh instance, so the result holds only the copied
     * values.
     */
    public AppRequestOptions applyRequestOptions(BaseRequestOptions<?> requestOptions) {
        return (AppRequestOptions) super.apply(requestOptions);
    }

    public AppRequestOptions apply(BaseRequestOptions<?> other) {
        return (AppRequestOptions)super.apply(other);
    }

    /**
     * Locks these options and makes later changes work on a clone, leaving the locked instance as
     * it was.
     */
    public AppRequestOptions autoClone() {
        return (AppRequestOptions)super.autoClone();
    }

    /**
     * clone goes through the options' own clone rather than Object.clone.
     */
    public AppRequestOptions clone() {
        return (AppRequestOptions)super.clone();
    }

    /**
     * Scales the image down to fit inside the target and leaves smaller images at their size.
     */
    public AppRequestOptions centerInside() {
        return (AppRequestOptions)super.centerInside();
    }

    public AppRequestOptions decode(Class cls) {
        return (AppRequestOptions)super.decode(cls);
    }

    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions)super.diskCacheStrategy(strategy);
    }

    public AppRequestOptions dontAnimate() {
        return (AppRequestOptions)super.dontAnimate();
    }

    public AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions)super.downsample(strategy);
    }

    public AppRequestOptions fitCenter() {
        return (AppRequestOptions)super.fitCenter();
    }

    /**
     * After locking, a change through a setter throws unless autoClone was enabled.
     */
    public AppRequestOptions lock() {
        // Locks this instance through the superclass and returns it.
        return (AppRequestOptions)super.lock();
    }

    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions)super.optionalCenterCrop();
    }

    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions)super.optionalCenterInside();
    }

    /**
     * The optional variants apply the scaling only to resource types that support it and skip the
     * rest instead of failing.
     */
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions)super.optionalFitCenter();
    }

    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions)super.override(width, height);
    }

    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions)super.priority(priority);
    }

    public AppRequestOptions set(Option option, Object value) {
        return (AppRequestOptions)super.set(option, value);
    }

    public AppRequestOptions signature(Key key) {
        return (AppRequestOptions)super.signature(key);
    }

    /**
     * Scales the requested size: for example, 0.5 with a 400 by 200 target loads at 200 by 100.
     */
    public AppRequestOptions sizeMultiplier(float value) {
        return (AppRequestOptions)super.sizeMultiplier(value);
    }

    public AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions)super.skipMemoryCache(skip);
    }

    /**
     * The superclass transform marks the transformation as required.
     */
    public AppRequestOptions transform(Transformation transformation) {
        return (AppRequestOptions)super.transform(transformation);
    }
}
