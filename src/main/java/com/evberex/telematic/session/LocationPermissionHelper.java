/*
 * Singleton that requests coarse and fine location permission and checks the grant results.
 * requestLocationPermissions asks only for the permissions still missing, under request code 2721.
 * It calls the callback at once only when none are missing. Otherwise the user's answer comes back
 * through the activity's permission-result callback, whose arrays checkPermissionsGranted can
 * evaluate.
 */
package com.evberex.telematic.session;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class LocationPermissionHelper {
    public interface PermissionCallback {
        void onGranted();
    }

    private static LocationPermissionHelper instance ;

    private LocationPermissionHelper() {
    }

    public static LocationPermissionHelper getInstance()
    {
        if(instance == null)
        {
            synchronized (LocationPermissionHelper.class)
            {
                if(instance == null)
                {
                    instance = new LocationPermissionHelper();
                }
            }
        }
        return instance ;
    }

    public LocationPermissionHelper requestLocationPermissions(Activity activity, final PermissionCallback callback) {
        int LOCATION_REQUEST_CODE = 2721;
        List<String> list = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!list.isEmpty()) {
            //有权限没有通过，需要申请
            ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), LOCATION_REQUEST_CODE);
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            if (null != callback) callback.onGranted();
        }
        // Returns the singleton so calls can be chained.
        return instance;
    }

    //判断权限集合
    public boolean checkPermissionsGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {

        // i walks permissions in step with grantResults, so permissions must be at least as long
        // as grantResults.
        int i = 0;
        for (int result : grantResults) {
            // Only the two location permissions can fail the check; other entries are skipped, and
            // empty arrays return true. Example: [COARSE, FINE] with [GRANTED, DENIED] returns
            // false at i = 1.
            if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            i++;
        }
        return true;
    }
}
