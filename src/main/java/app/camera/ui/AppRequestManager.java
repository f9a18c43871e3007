/*
 * Glide RequestManager that hands out AppRequestBuilder instances and keeps its default options as
 * AppRequestOptions. Every builder passes through as, and the load helpers all start from
 * asDrawable, so their results are Drawable requests of the app type.
 */
package app.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle,
                             RequestManagerTreeNode treeNode, Context context ) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Creates each builder with this manager, so the requests it starts follow this manager's
     * lifecycle. The superclass asBitmap and asDrawable build through this method, which is what
     * lets their results be cast.
     */
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder)super.asBitmap();
    }

    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder)super.asDrawable();
    }

    /**
     * Same effect as loadPath: a Drawable request whose model is the given string.
     */
    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder)asDrawable().load(string);
    }

    public void setRequestOptions(RequestOptions options) {
        // Options that are not already AppRequestOptions are copied into a new instance first, so
        // only AppRequestOptions reach super.setRequestOptions.
        if(options instanceof AppRequestOptions)
            super.setRequestOptions(options);
        else
            super.setRequestOptions(new AppRequestOptions().applyRequestOptions(options));
    }

    public AppRequestBuilder<Drawable> loadUri(Uri uri) {
        return (AppRequestBuilder)asDrawable().load(uri);
    }

    public AppRequestBuilder<Drawable> loadResourceId(Integer id) {
        return (AppRequestBuilder)asDrawable().load(id);
    }

    public AppRequestBuilder<Drawable> loadPath(String path) {
        return (AppRequestBuilder)asDrawable().load(path);
    }
}
