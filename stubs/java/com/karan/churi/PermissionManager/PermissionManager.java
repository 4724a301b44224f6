/*
 * Stand-in for the PermissionManager library (com.karan.churi), which no registry here serves:
 * only what the app calls, written for this project. The app names its permissions in
 * setPermission; the manager asks for the missing ones and keeps which are granted and denied.
 */
package com.karan.churi.PermissionManager;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionManager {
    private static final int REQUEST_CODE = 7;

    private final ArrayList<StatusArray> status = new ArrayList<>();

    public abstract List<String> setPermission();

    /** Checks each permission and asks the user for the ones not granted yet. */
    public void checkAndRequestPermissions(Activity activity) {
        StatusArray now = new StatusArray();
        for (String permission : setPermission()) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                now.granted.add(permission);
            } else {
                now.denied.add(permission);
            }
        }
        status.clear();
        status.add(now);
        if (!now.denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, now.denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** Takes the user's answer from onRequestPermissionsResult. */
    public void checkResult(int requestCode, String[] permissions, int[] grantResults) {
        StatusArray now = status.get(0);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED && now.denied.remove(permissions[i])) {
                now.granted.add(permissions[i]);
            }
        }
    }

    public ArrayList<StatusArray> getStatus() {
        return status;
    }

    public static class StatusArray {
        public ArrayList<String> granted = new ArrayList<>();
        public ArrayList<String> denied = new ArrayList<>();
    }
}
