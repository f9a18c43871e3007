/*
 * Wraps Glide's RequestBuilder so every chained option call returns AppRequestBuilder instead of
 * the base type. Each method forwards to the superclass and casts the result back. The cast holds
 * because the superclass returns this builder or a clone of it, and both have the same runtime
 * class. Instances come from AppRequestManager.as, so a chain such as load, then withSize, then
 * priority keeps this type to the end. withStrategy, withoutAnimation, withSize and
 * withSkipMemoryCache have the same effect as diskCacheStrategy, dontAnimate, override and
 * skipMemoryCache, and both forms change the same request state.
 */
package app.camera.ui;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * transcodeClass, such as Bitmap or Drawable, is the type the finished request produces.
     * requestManager ties the request to that manager's lifecycle.
     */
    public AppRequestBuilder(Glide glide, RequestManager requestManager,
                                     Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public AppRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppRequestBuilder)super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * Adds the listener alongside any already registered instead of replacing them, and returns
     * this object rather than the superclass result.
     */
    public AppRequestBuilder<TranscodeType> addListener(RequestListener requestListener) {
        super.addListener(requestListener);
        return this;
    }

    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> other) {
        return (AppRequestBuilder)super.apply(other);
    }

    public AppRequestBuilder<TranscodeType> load(Uri uri) {
        // The Uri, Object and String loads all store the model through the superclass load. They
        // differ only in argument type.
        return (AppRequestBuilder)super.load(uri);
    }

    /**
     * The Integer is taken as an Android resource id, so the image comes from the app's packaged
     * resources.
     */
    public AppRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (AppRequestBuilder)super.load(resourceId);
    }

    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder)super.load(model);
    }

    public AppRequestBuilder<TranscodeType> load(String string) {
        return (AppRequestBuilder)super.load(string);
    }

    /**
     * Gives a separate builder whose options can change without touching this one, so one base
     * request can be varied more than once.
     */
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>)super.clone();
    }

    /**
     * Same effect as diskCacheStrategy below, since both forward to the same superclass setter.
     */
    public AppRequestBuilder<TranscodeType> withStrategy(DiskCacheStrategy value) {
        return (AppRequestBuilder<TranscodeType>)super.diskCacheStrategy(value);
    }

    public AppRequestBuilder<TranscodeType> withoutAnimation() {
        return (AppRequestBuilder<TranscodeType>)super.dontAnimate();
    }

    public AppRequestBuilder<TranscodeType> withFitCenter() {
        // Calls fitCenter on this object rather than super.fitCenter, so an override in a subclass
        // applies.
        return (AppRequestBuilder<TranscodeType>)fitCenter();
    }

    /**
     * Same effect as override: fixes the target size in pixels, for example 200 by 100, instead of
     * taking it from the view.
     */
    public AppRequestBuilder<TranscodeType> withSize(int width, int height) {
        return (AppRequestBuilder<TranscodeType>)super.override(width, height);
    }

    public AppRequestBuilder<TranscodeType> signature(Key value) {
        return (AppRequestBuilder<TranscodeType>)super.signature(value);
    }

    public AppRequestBuilder<TranscodeType> withSkipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>)super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * The range is inclusive, so 0 and 1 pass, while -0.1 or 1.5 throw before any state changes.
     * For example, 0.25 asks for a thumbnail a quarter of the full width and height.
     */
    public AppRequestBuilder<TranscodeType> withThumbnailMultiplier(float multiplier) {
        if(multiplier < 0 || multiplier > 1)
            throw new IllegalArgumentException("sizeMultiplier must be between 0 and 1");

        // Sets the thumbnail multiplier through the superclass. sizeMultiplier, below, passes its
        // value on without this range check.
        return (AppRequestBuilder<TranscodeType>)super.thumbnail(multiplier);
    }

    /**
     * Limits decoding to resources of the given class.
     */
    public AppRequestBuilder<TranscodeType> decode(Class resourceClass) {
        return (AppRequestBuilder)super.decode(resourceClass);
    }

    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder)super.diskCacheStrategy(strategy);
    }

    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder)super.dontAnimate();
    }

    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder)super.downsample(strategy);
    }

    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder)super.optionalCenterCrop();
    }

    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder)super.optionalCenterInside();
    }

    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder)super.optionalFitCenter();
    }

    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder)super.override(width, height);
    }

    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder)super.priority(priority);
    }

    /**
     * Sets one typed option value, and setting the same option again replaces the earlier value.
     */
    public AppRequestBuilder<TranscodeType> set(Option option, Object value) {
        return (AppRequestBuilder)super.set(option, value);
    }

    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder)super.sizeMultiplier(sizeMultiplier);
    }

    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (AppRequestBuilder)super.skipMemoryCache(skip);
    }

    public AppRequestBuilder<TranscodeType> transform(Transformation transformation) {
        return (AppRequestBuilder)super.transform(transformation);
    }
}
