// Stand-in for Google Play services' ConnectionResult: the status a failed GoogleApiClient connection reports.
package com.google.android.gms.common;

/**
 * Empty, unlike Play services' class, which holds an error code.
 */
public final class ConnectionResult {
}
