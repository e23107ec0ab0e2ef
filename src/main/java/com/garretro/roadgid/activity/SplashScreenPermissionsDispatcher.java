/*
 * Runs runtime permission checks for SplashScreen and routes the outcome back to one of its
 * callbacks. Each WithPermissionCheck method tests whether every permission in its array is held.
 * If so, it calls the matching callback at once; otherwise it asks the system using its own
 * request code. onRequestPermissionsResult then uses that code to pick the callback, calling it
 * only when every result is granted. The rationale path also keeps a static pending request
 * between asking and the answer, and clears it once that answer arrives.
 */
package com.garretro.roadgid.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SplashScreenPermissionsDispatcher {

    /**
     * All four arrays list the same two permissions; only the request codes 0 to 3 tell the flows
     * apart in onRequestPermissionsResult.
     */
    private static final String[] PERMISSION_PERMISSIONASKAGAIN = new String[] {"android.permission.INTERNET", "android.permission.POST_NOTIFICATIONS"};

    private static final int REQUEST_PERMISSIONASKAGAIN = 0;

    private static final String[] PERMISSION_PERMISSIONDENIED = new String[] {"android.permission.INTERNET", "android.permission.POST_NOTIFICATIONS"};

    private static final int REQUEST_PERMISSIONDENIED = 1;

    private static final String[] PERMISSION_PERMISSIONSHOWRATIONABLE = new String[] {"android.permission.INTERNET", "android.permission.POST_NOTIFICATIONS"};

    private static final int REQUEST_PERMISSIONSHOWRATIONABLE = 2;

    /**
     * Static and shared by every SplashScreen instance; set only when the rationale flow has to
     * ask the system, and reset to null after a result with code 2.
     */
    private static GrantableRequest PENDING_PERMISSIONSHOWRATIONABLE;

    private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[] {"android.permission.INTERNET", "android.permission.POST_NOTIFICATIONS"};

    private static final int REQUEST_PERMISSIONSUCCEED = 3;

    private SplashScreenPermissionsDispatcher() {
    }

    static void permissionSucceedWithPermissionCheck(SplashScreen target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
            target.permissionSucceed();
        } else {
            // No callback runs here; the answer comes back through
            // SplashScreen.onRequestPermissionsResult with code 3.
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
        }
    }

    static void permissionShowRationableWithPermissionCheck(SplashScreen target, PermissionRequest request) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSHOWRATIONABLE)) {
            target.permissionShowRationable(request);
        } else {
            // Stored before asking, so a granted result can call grant on it and reach
            // permissionShowRationable with the original request.
            PENDING_PERMISSIONSHOWRATIONABLE = new SplashScreenPermissionShowRationablePermissionRequest(target, request);
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSHOWRATIONABLE, REQUEST_PERMISSIONSHOWRATIONABLE);
        }
    }

    static void permissionDeniedWithPermissionCheck(SplashScreen target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONDENIED)) {
            target.permissionDenied();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONDENIED, REQUEST_PERMISSIONDENIED);
        }
    }

    static void permissionAskAgainWithPermissionCheck(SplashScreen target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONASKAGAIN)) {
            target.permissionAskAgain();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONASKAGAIN, REQUEST_PERMISSIONASKAGAIN);
        }
    }

    static void onRequestPermissionsResult(SplashScreen target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_PERMISSIONSUCCEED:
            // A partial grant counts as failure and the callback is skipped; SplashScreen still
            // enters the main menu from its own onRequestPermissionsResult.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.permissionSucceed();
            }
            break;
        case REQUEST_PERMISSIONSHOWRATIONABLE:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (PENDING_PERMISSIONSHOWRATIONABLE != null) {
                    PENDING_PERMISSIONSHOWRATIONABLE.grant();
                }
            }
            // Cleared whether or not the permissions were granted, so a later result cannot grant
            // a stale request.
            PENDING_PERMISSIONSHOWRATIONABLE = null;
            break;
        case REQUEST_PERMISSIONDENIED:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.permissionDenied();
            }
            break;
        case REQUEST_PERMISSIONASKAGAIN:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.permissionAskAgain();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Holds the activity weakly so the static pending field does not keep a finished SplashScreen
     * alive.
     */
    private static final class SplashScreenPermissionShowRationablePermissionRequest implements GrantableRequest {

        private final WeakReference<SplashScreen> weakTarget;

        private final PermissionRequest request;

        private SplashScreenPermissionShowRationablePermissionRequest(SplashScreen target, PermissionRequest request) {
            this.weakTarget = new WeakReference<SplashScreen>(target);
            this.request = request;
        }

        @Override
        public void proceed() {
            SplashScreen target = weakTarget.get();
            // Does nothing once the activity has been collected.
            if (target == null) return;
            // Asks again with code 2, so the answer flows into the rationale branch of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSHOWRATIONABLE, REQUEST_PERMISSIONSHOWRATIONABLE);
        }

        /**
         * Cancelling leaves the pending field as it is; only a result with code 2 clears it.
         */
        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            SplashScreen target = weakTarget.get();
            if (target == null) return;
            target.permissionShowRationable(request);
        }
    }
}
