/*
 * Checks and requests the permissions the app relies on: runtime camera and audio permissions, a
 * pair grouped as device admin permissions, and the draw-over-apps setting. Each request method
 * runs the given callback at once when access is already granted; otherwise it starts the system
 * request and never calls the callback, so the caller must handle the outcome by request code in
 * its activity result callbacks.
 */
package com.bradevan.phonesecurityalarmsystem.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import androidx.core.app.ActivityCompat

object PermissionsManager {

    private val DEVICE_ADMIN_PERMISSIONS = arrayOf(
        android.Manifest.permission.WAKE_LOCK,
        android.Manifest.permission.DISABLE_KEYGUARD
    )

    private val CAMERA_PERMISSIONS = arrayOf(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.RECORD_AUDIO
    )

    /**
     * Overlay access is a special setting rather than a runtime permission, so it is checked with
     * canDrawOverlays.
     */
    fun hasWindowOverlayPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    fun hasCameraPermission(context: Context) : Boolean =
        arePermissionsGranted(context, *CAMERA_PERMISSIONS)

    fun hasDeviceAdminPermission(context: Context) : Boolean =
        arePermissionsGranted(context, *DEVICE_ADMIN_PERMISSIONS)

    fun requestWindowOverlayPermission(activity: Activity, requestCode: Int, function: () -> Unit) {
        if(!hasWindowOverlayPermission(activity)) {
            // The answer arrives in onActivityResult with requestCode; the caller has to recheck
            // hasWindowOverlayPermission there.
            @Suppress("DEPRECATION")
            activity.startActivityForResult(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName)
                ),
                requestCode
            )
        } else {
            function()
        }
    }

    fun requestCameraPermissions(activity: Activity, requestCode: Int, function: () -> Unit) {
        if (hasCameraPermission(activity)) {
            function()
        } else {
            // Both camera permissions are asked for together; the answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, requestCode)
        }
    }

    fun requestDeviceAdminPermissions(activity: Activity, requestCode: Int, function: () -> Unit) {
        if(hasDeviceAdminPermission(activity)) {
            function()
        } else {
            ActivityCompat.requestPermissions(activity, DEVICE_ADMIN_PERMISSIONS, requestCode)
        }
    }

    /**
     * returns false the first time user denies the permission of access to camera
     */
    fun shouldOpenSettings(activity: Activity, permissionsList: Array<String>): Boolean =
        !arePermissionsGranted(activity, *permissionsList)
                && !ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            android.Manifest.permission.CAMERA
        )

    // --------------- private methods ---------------
    private fun arePermissionsGranted(context: Context, vararg permissions: String) : Boolean {
        // True only when every listed permission is granted; an empty list yields true.
        return permissions.all {
            ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
