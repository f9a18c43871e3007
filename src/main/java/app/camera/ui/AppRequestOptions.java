package app.camera.ui;

/**
 * Overrides the chaining methods to return AppRequestOptions, so chains started here keep this
 * type. Each cast throws ClassCastException if the superclass returns an object of another type.
 */
public final class AppRequestOptions extends c.b.a.t.g_2 implements Cloneable{
    @Override
    public c.b.a.t.a_2 D(boolean theme) {
        return (AppRequestOptions) super.D(theme);
    }

    public AppRequestOptions applyRequestOptions(c.b.a.t.a_2<?> requestOptions) {
        return (AppRequestOptions) super.a(requestOptions);
    }

    public c.b.a.t.a_2 a(c.b.a.t.a_2 other) {
        return (AppRequestOptions)super.a(other);
    }

    public c.b.a.t.a_2 b() {
        return (AppRequestOptions)super.b();
    }

    /**
     * clone goes through e_5 rather than Object.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return (AppRequestOptions)super.e_5();
    }

    public c.b.a.t.a_2 d() {
        return (AppRequestOptions)super.d();
    }

    public c.b.a.t.a_2 e_5() {
        return (AppRequestOptions)super.e_5();
    }

    public c.b.a.t.a_2 f(Class cls) {
        return (AppRequestOptions)super.f(cls);
    }

    public c.b.a.t.a_2 g(c.b.a.p.m.k_2 strategy) {
        return (AppRequestOptions)super.g(strategy);
    }

    public c.b.a.t.a_2 h() {
        return (AppRequestOptions)super.h();
    }

    public c.b.a.t.a_2 j(c.b.a.p.o.b.j_2 strategy) {
        return (AppRequestOptions)super.j(strategy);
    }

    public c.b.a.t.a_2 k() {
        return (AppRequestOptions)super.k();
    }

    public c.b.a.t.a_2 m() {
        // Sets E on this instance and returns it directly, with no superclass call.
        E = true;
        return this;
    }

    public c.b.a.t.a_2 n() {
        return (AppRequestOptions)super.n();
    }

    public c.b.a.t.a_2 o() {
        return (AppRequestOptions)super.o();
    }

    public c.b.a.t.a_2 p() {
        return (AppRequestOptions)super.p();
    }

    public c.b.a.t.a_2 r(int width, int height) {
        return (AppRequestOptions)super.r(width, height);
    }

    public c.b.a.t.a_2 s(c.b.a.h_2 priority) {
        return (AppRequestOptions)super.s(priority);
    }

    public c.b.a.t.a_2 v(c.b.a.p.g_2 option, Object value) {
        return (AppRequestOptions)super.v(option, value);
    }

    public c.b.a.t.a_2 w(c.b.a.p.f_2 key) {
        return (AppRequestOptions)super.w(key);
    }

    public c.b.a.t.a_2 x(float value) {
        return (AppRequestOptions)super.x(value);
    }

    public c.b.a.t.a_2 y(boolean theme) {
        return (AppRequestOptions)super.y(theme);
    }

    /**
     * Forwards to A with true as the second argument, unlike the other methods, which call the
     * superclass method of the same name.
     */
    public c.b.a.t.a_2 z(c.b.a.p.k_2 transformation) {
        return (AppRequestOptions)A(transformation, true);
    }
}
