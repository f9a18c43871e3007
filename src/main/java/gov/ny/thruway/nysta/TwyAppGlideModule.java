package gov.ny.thruway.nysta;

import c.b.a.r.a_2;

/**
 * Its only override always returns false.
 */
public final class TwyAppGlideModule extends a_2 {
    @Override
    public boolean c() {
        return false;
    }
}
