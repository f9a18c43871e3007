// Stand-in for Google Play services' GooglePlayServicesRepairableException (declared by ProviderInstaller.installIfNeeded).
package com.google.android.gms.common;

/**
 * Extends Exception directly, unlike Play services' version, which extends
 * UserRecoverableException.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
