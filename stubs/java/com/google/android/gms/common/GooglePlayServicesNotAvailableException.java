// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (declared by ProviderInstaller.installIfNeeded).
package com.google.android.gms.common;

/**
 * No errorCode field, unlike Play services' exception, which has one.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
