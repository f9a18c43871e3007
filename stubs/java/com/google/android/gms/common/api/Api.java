// Stand-in for Google Play services' Api: names an API (e.g. LocationServices.API) that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

/**
 * Holds no name, unlike Play services' Api.
 */
public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }
}
