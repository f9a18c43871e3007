// Stand-in for Google Play services' GooglePlayServicesRepairableException (declared by ProviderInstaller.installIfNeeded).
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg, Intent intent) {
        super(msg);
    }
}
