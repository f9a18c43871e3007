package app.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Request manager that creates AppRequestBuilder instances, so loads started here get the subclass
 * methods.
 */
public class AppRequestManager extends c.b.a.k_2 {
    public AppRequestManager(c.b.a.e_2 Glide, c.b.a.q.h_2 manager,
                             c.b.a.q.m context, Context theme ) {
        super(Glide, manager, context, theme);
    }

    public c.b.a.j_2 d(Class resourceClass) {
        // Typed builders are created here as AppRequestBuilder. The casts in the methods below
        // throw ClassCastException if a builder comes from anywhere else.
        return new AppRequestBuilder<>(l, this, resourceClass, m);
    }

    public c.b.a.j_2 j() {
        return (AppRequestBuilder)d(Bitmap.class).F_2(c.b.a.k_2.w);
    }

    public c.b.a.j_2 k() {
        return (AppRequestBuilder)super.k();
    }

    public c.b.a.j_2 n(String string) {
        return (AppRequestBuilder)k().O(string);
    }

    public void q(c.b.a.t.g_2 options) {
        // Options that are not already AppRequestOptions are copied into a new instance first, so
        // only AppRequestOptions reach super.q.
        if(options instanceof AppRequestOptions)
            super.q(options);
        else
            super.q(new AppRequestOptions().applyRequestOptions(options));
    }

    public AppRequestBuilder<Drawable> loadUri(Uri uri) {
        return (AppRequestBuilder)k().L(uri);
    }

    public AppRequestBuilder<Drawable> loadResourceId(Integer id) {
        return (AppRequestBuilder)k().M(id);
    }

    public AppRequestBuilder<Drawable> loadPath(String path) {
        return (AppRequestBuilder)k().O(path);
    }
}
