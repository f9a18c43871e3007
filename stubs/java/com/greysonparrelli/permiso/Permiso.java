// Stand-in for Permiso (com.greysonparrelli.permiso): the served library is built on the old support library, so this
// hands on to AndroidX's ContextCompat.checkSelfPermission / ActivityCompat.requestPermissions, asks for a rationale
// first where Android says one should be shown, and gives the results to the waiting callback.
package com.greysonparrelli.permiso;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Permiso {
    private static final Permiso INSTANCE = new Permiso();

    private final SparseArray<Request> pending = new SparseArray<>();
    private Activity activity;
    private int nextRequestCode = 1;

    private Permiso() {
    }

    public static Permiso getInstance() {
        return INSTANCE;
    }

    /** Called in the host activity's onCreate and onResume: requests and dialogs go through it. */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void requestPermissions(IOnPermissionResult callback, String... permissions) {
        if (activity == null) {
            throw new IllegalStateException("You must call Permiso.getInstance().setActivity() first");
        }
        final Request request = new Request(callback, permissions);
        List<String> ungranted = new ArrayList<>();
        List<String> needRationale = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                request.resultSet.grant(permission);
            } else {
                ungranted.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    needRationale.add(permission);
                }
            }
        }
        if (ungranted.isEmpty()) {
            callback.onPermissionResult(request.resultSet);
            return;
        }
        final String[] toRequest = ungranted.toArray(new String[0]);
        if (needRationale.isEmpty()) {
            send(request, toRequest);
        } else {
            callback.onRationaleRequested(new IOnRationaleProvided() {
                @Override
                public void onRationaleProvided() {
                    send(request, toRequest);
                }
            }, needRationale.toArray(new String[0]));
        }
    }

    private void send(Request request, String[] permissions) {
        int requestCode = nextRequestCode++;
        pending.put(requestCode, request);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Called from the host activity's onRequestPermissionsResult. */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Request request = pending.get(requestCode);
        if (request == null) {
            return;
        }
        pending.remove(requestCode);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                request.resultSet.grant(permissions[i]);
            } else {
                request.resultSet.deny(permissions[i]);
            }
        }
        request.callback.onPermissionResult(request.resultSet);
    }

    /** Shows the rationale; once the dialog is gone the permission request goes on. */
    public void showRationaleInDialog(String title, String message, String buttonText,
                                      final IOnRationaleProvided rationaleCallback) {
        // The library shows the rationale in its own dialog fragment; here it is a plain
        // AlertDialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        rationaleCallback.onRationaleProvided();
                    }
                })
                .show();
    }

    public interface IOnPermissionResult {
        void onPermissionResult(ResultSet resultSet);

        void onRationaleRequested(IOnRationaleProvided callback, String... permissions);
    }

    public interface IOnRationaleProvided {
        void onRationaleProvided();
    }

    /**
     * Of the library's ResultSet queries, only areAllPermissionsGranted is present here.
     */
    public static class ResultSet {
        private final Map<String, Boolean> granted = new LinkedHashMap<>();

        ResultSet(String... permissions) {
            for (String permission : permissions) {
                granted.put(permission, false);
            }
        }

        void grant(String permission) {
            granted.put(permission, true);
        }

        void deny(String permission) {
            granted.put(permission, false);
        }

        public boolean areAllPermissionsGranted() {
            return !granted.containsValue(false);
        }
    }

    private static final class Request {
        final IOnPermissionResult callback;
        final ResultSet resultSet;

        Request(IOnPermissionResult callback, String... permissions) {
            this.callback = callback;
            this.resultSet = new ResultSet(permissions);
        }
    }
}
