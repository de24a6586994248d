package it.openreply.qmaplibrary.utils.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Sends runtime permission requests and routes each result to one SimplePermissionListener
 * callback chosen by request code.
 */
public class PermissionHelper {

    //=========================== REQUEST CODES ============================//

    public final static int LOCATION = 1;
    /**
     * Each code selects exactly one callback in onRequestPermissionsResult, so the values must
     * stay distinct.
     */
    public final static int CALL = 2;
    public final static int WRITE_EXST = 3;
    public final static int READ_EXST = 4;
    public final static int CAMERA = 5;
    public final static int ACCOUNTS = 6;
    public final static int GPS_SETTINGS = 7;

    //========================================================================//

    private final Activity mActivity;
    private final SimplePermissionListener mListener;

    /**
     * @param activity not null Activity
     * @param listener not null Listener
     */
    public PermissionHelper(Activity activity, SimplePermissionListener listener) {
        // Both arguments are required; a null throws RuntimeException at construction.
        if (activity == null) {
            throw new RuntimeException("PermissionHelper need a not null Activity object");
        }
        if (listener == null) {
            throw new RuntimeException("PermissionHelper need a not null SimplePermissionListener object");
        }
        mActivity = activity;
        mListener = listener;
    }

    public void askForPermission(String permission, final int requestCode) {

        // The check is made against the permission argument, so a request is sent only while
        // that one is not granted.
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                permission);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // Both branches send the same request; the rationale flag does not change what
            // happens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The granted flag comes from the current permission state of permissions[0], not from
        // grantResults; an empty permissions array is reported as not granted.
        boolean granted = permissions.length > 0
                && ActivityCompat.checkSelfPermission(mActivity, permissions[0]) == PackageManager.PERMISSION_GRANTED;

        // A request code not listed above calls no callback.
        switch (requestCode) {
            case LOCATION:
                mListener.onPermissionResultLocation(granted);
                break;

            case CALL:
                mListener.onPermissionResultCall(granted);
                break;

            case WRITE_EXST:
                mListener.onPermissionResultWriteExst(granted);
                break;

            case READ_EXST:
                mListener.onPermissionResultReadExst(granted);
                break;

            case CAMERA:
                mListener.onPermissionResultCamera(granted);
                break;

            case ACCOUNTS:
                mListener.onPermissionResultAccounts(granted);
                break;

            case GPS_SETTINGS:
                mListener.onPermissionResultGpsSettings(granted);
                break;
        }
    }

    /**
     * This class is for simple way to implement listener of Permission's result.
     */
    public static class SimplePermissionListener {

        /**
         * onPermissionResultLocation is called when Access Location permission is granted or denied.
         * <p/>
         *
         * @param granted true if the permission was granted.
         */
        public void onPermissionResultLocation(boolean granted) {
        }

        /**
         * onPermissionResultCall is called when Call Phone permission is granted or denied.
         * <p/>
         *
         * @param granted true if the permission was granted.
         */
        public void onPermissionResultCall(boolean granted) {
        }

        /**
         * onPermissionResultWriteExst is called when Write External Storage permission is
         * granted or denied.
         * <p/>
         *
         * @param granted true if the permission was granted.
         */
        public void onPermissionResultWriteExst(boolean granted) {
        }

        /**
         * onPermissionResultReadExst is called when Read External Storage permission is
         * granted or denied.
         * <p/>
         *
         * @param granted true if the permission was granted.
         */
        public void onPermissionResultReadExst(boolean granted) {
        }

        /**
         * onPermissionResultCamera is called when Camera permission is granted or denied.
         * <p/>
         *
         * @param granted true if the permission was granted.
         */
        public void onPermissionResultCamera(boolean granted) {
        }

        /**
         * onPermissionResultAccounts is called when Accounts permission is granted or denied.
         * <p/>
         *
         * @param granted true if the permission was granted.
         */
        public void onPermissionResultAccounts(boolean granted) {
        }

        /**
         * onPermissionResultGpsSettings is called for the GPS_SETTINGS request code.
         * <p/>
         *
         * @param gpsOn true if the requested permission is granted.
         */
        public void onPermissionResultGpsSettings(boolean gpsOn) {
        }
    }
}
