/*
 * Checks runtime permissions and reports the outcome through a PermissionCheckListener. doCheck
 * stores the context, the permission list and the listener. On Android M and later it reports
 * access at once when every permission is granted, or otherwise asks the system for the
 * permissions with REQUEST_CODE; below M it reports access without checking. The system's answer
 * must then be passed to onRequestPermissionsResult on the same instance.
 */
package com.valrivio.mdvr.direct;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionsChecker {
    public static PermissionsChecker permissionsChecker;
    private PermissionCheckListener permissionCheckListener;


    /**
     * Returns the static instance when one has been assigned, and otherwise a new instance that is
     * not stored. Callers must therefore keep the returned object to deliver the permission result
     * to it.
     */
    public static PermissionsChecker getInstance() {
        if (permissionsChecker != null) {
            return permissionsChecker;
        } else {
            return new PermissionsChecker();
        }

    }

    private String[] permission;

    private Context mContext;

    /**
     * The context must be an Activity whenever a request is needed, because requestAllPermission
     * casts it.
     */
    public void doCheck(Context context, String[] permissions, PermissionCheckListener listener) {

        permissionCheckListener = listener;
        permission = permissions;
        mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            check();
        } else {
            permissionCheckListener.permissionAccess();
        }

    }

    /***
     * Reports denial when results were delivered and any requested permission is still missing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array goes to permissionAccess. Otherwise the grants are checked
        // again on the stored context instead of being read from grantResults, and requestCode is
        // not examined.
        if (grantResults.length > 0 && !checkAllPermissionGranted(mContext, permissions)) {
            permissionCheckListener.permissionDenied();
        } else {
            permissionCheckListener.permissionAccess();

        }
    }


    private void check() {
        boolean permissionStatus = checkAllPermissionGranted(mContext, this.permission);

        //是否拿到全部权限
        if (permissionStatus) {
            permissionCheckListener.permissionAccess();
        } else {
            requestAllPermission(mContext, this.permission);
        }
    }

    /***
     * 检查是否拿到全部权限
     */
    private boolean checkAllPermissionGranted(Context context, String[] permissions) {

        // Returns false at the first permission not granted; an empty array yields true.
        for (String p : permissions) {
            if (ActivityCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /***
     * 请求拿到权限
     */
    private void requestAllPermission(Context context, String[] permissions) {
        ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
    }


    /***
     * 检查是否再次请求
     * requestPermission() 调用后再次进入请求时，返回true
     */
    private boolean checkshouldShowRequestPermissionRationale(Context context, String[] permissions) {
        for (String p : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, p)) {
                return true;
            }
        }

        return false;
    }

    int checkCount = 2;

    public static final int REQUEST_CODE = 15;

    public interface PermissionCheckListener {
        void permissionAccess();

        void permissionDenied();
    }

}
