/*
 * Tracks whether the camera permission is held and asks for it when it is missing. initPermission
 * calls checkPermission for the permissions still denied, requests them when any are, and records
 * the outcome in the shared currentPermissions flag of this singleton.
 */
package com.rensabex.interact_qr_code_scanner.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object CheckPermissionUtils {
    private val permissions = arrayOf(
        android.Manifest.permission.CAMERA,
    )

    /**
     * These mirror the PackageManager values, so callers can compare currentPermissions against
     * them.
     */
    const val checkedPermissionTrue = PackageManager.PERMISSION_GRANTED
    const val checkedPermissionFalse = PackageManager.PERMISSION_DENIED

    /**
     * Starts as denied; only initPermission sets it to granted.
     */
    var currentPermissions = checkedPermissionFalse

    fun initPermission(activity: Activity) {
        val mPermissionList = checkPermission(activity)

        if (mPermissionList.isNotEmpty()) {//未授予的权限为空，表示都授予了

            // The user's answer comes later in the activity's result callback with request code
            // 100, so this call does not wait for it.
            ActivityCompat.requestPermissions(activity, mPermissionList, 100)
            if (ContextCompat.checkSelfPermission(
                    activity,
                    android.Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                currentPermissions = PackageManager.PERMISSION_GRANTED
            }
        } else {
            currentPermissions = PackageManager.PERMISSION_GRANTED
        }
    }

    /*
    check whether we have the camera permission
     */
    private fun checkPermission(context: Context): Array<String> {
        val permissionList: MutableList<String> = mutableListOf()

        // With CAMERA denied, this returns [CAMERA] and marks the flag denied; when it is granted,
        // the array is empty and the flag is left unchanged.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) == PackageManager.PERMISSION_DENIED
            ) {
                currentPermissions = PackageManager.PERMISSION_DENIED
                permissionList.add(permission)
            }
        }
        return permissionList.toTypedArray()//将列表转换为数组
    }
}
