package app.camera.ui;

import android.content.Context;
import android.net.Uri;

/**
 * Request builder that keeps chained calls typed as AppRequestBuilder and adds named wrappers over
 * the superclass methods.
 */
public class AppRequestBuilder<TranscodeType> extends c.b.a.j_2<TranscodeType> implements Cloneable {
    public AppRequestBuilder(c.b.a.e_2 glide, c.b.a.k_2 requestManager,
                                     Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public c.b.a.t.a_2 D(boolean theme) {
        return (AppRequestBuilder)super.D(theme);
    }

    public c.b.a.j_2 E(c.b.a.t.f_2 requestListener) {
        // Returns this after the superclass call, so the chain always continues on this same
        // builder.
        super.E(requestListener);
        return this;
    }

    public c.b.a.j_2 F_2(c.b.a.t.a_2 other) {
        return (AppRequestBuilder)super.F_2(other);
    }

    public c.b.a.j_2 L(Uri theme) {
        // L, N and O all store the model in Q and set V directly without a superclass call. They
        // differ only in argument type.
        Q = theme;
        V = true;
        return this;
    }

    public c.b.a.j_2 M(Integer theme) {
        return (AppRequestBuilder)super.M(theme);
    }

    public c.b.a.j_2 N(Object theme) {
        Q = theme;
        V = true;
        return this;
    }

    public c.b.a.j_2 O(String theme) {
        Q = theme;
        V = true;
        return this;
    }

    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>)super.clone();
    }

    public AppRequestBuilder<TranscodeType> withStrategy(c.b.a.p.m.k_2 value) {
        return (AppRequestBuilder<TranscodeType>)super.g(value);
    }

    public AppRequestBuilder<TranscodeType> centerCrop() {
        return (AppRequestBuilder<TranscodeType>)super.h();
    }

    public AppRequestBuilder<TranscodeType> withoutTransition() {
        // Calls k on this object rather than super.k, so an override in a subclass applies.
        return (AppRequestBuilder<TranscodeType>)k();
    }

    public AppRequestBuilder<TranscodeType> withSize(int width, int height) {
        return (AppRequestBuilder<TranscodeType>)super.r(width, height);
    }

    public AppRequestBuilder<TranscodeType> w(c.b.a.p.f_2 value) {
        return (AppRequestBuilder<TranscodeType>)super.w(value);
    }

    public AppRequestBuilder<TranscodeType> withSkipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>)super.y(skipMemoryCache);
    }

    public AppRequestBuilder<TranscodeType> withSizeMultiplier(float multiplier) {
        // The bounds are inclusive. Example: 0 and 1 are accepted, while -0.1 and 1.5 throw
        // IllegalArgumentException.
        if(multiplier < 0 || multiplier > 1)
            throw new IllegalArgumentException("sizeMultiplier must be between 0 and 1");

        // Sets T directly. x, below, passes its value to the superclass without this range check.
        T = multiplier;
        return this;
    }

    public c.b.a.t.a_2 a(c.b.a.t.a_2 other) {
        // a forwards to F_2, not to a superclass a.
        return (AppRequestBuilder)super.F_2(other);
    }

    /**
     * e_5 delegates to clone, so copies made through the base type come back as AppRequestBuilder.
     */
    public c.b.a.t.a_2 e_5() {
        return clone();
    }

    public c.b.a.t.a_2 f(Class x) {
        return (AppRequestBuilder)super.f(x);
    }

    public c.b.a.t.a_2 g(c.b.a.p.m.k_2 s) {
        return (AppRequestBuilder)super.g(s);
    }

    public c.b.a.t.a_2 h() {
        return (AppRequestBuilder)super.h();
    }

    public c.b.a.t.a_2 j(c.b.a.p.o.b.j_2 strategy) {
        return (AppRequestBuilder)super.j(strategy);
    }

    public c.b.a.t.a_2 n() {
        return (AppRequestBuilder)super.n();
    }

    public c.b.a.t.a_2 o() {
        return (AppRequestBuilder)super.o();
    }

    public c.b.a.t.a_2 p() {
        return (AppRequestBuilder)super.p();
    }

    public c.b.a.t.a_2 r(int width, int height) {
        return (AppRequestBuilder)super.r(width, height);
    }

    public c.b.a.t.a_2 s(c.b.a.h_2 priority) {
        return (AppRequestBuilder)super.s(priority);
    }

    public c.b.a.t.a_2 v(c.b.a.p.g_2 opt, Object val) {
        return (AppRequestBuilder)super.v(opt, val);
    }

    public c.b.a.t.a_2 x(float sizeMultiplier) {
        return (AppRequestBuilder)super.x(sizeMultiplier);
    }

    public c.b.a.t.a_2 y(boolean theme) {
        return (AppRequestBuilder)super.y(theme);
    }

    public c.b.a.t.a_2 z(c.b.a.p.k_2 transformation) {
        return (AppRequestBuilder)A(transformation, true);
    }
}
