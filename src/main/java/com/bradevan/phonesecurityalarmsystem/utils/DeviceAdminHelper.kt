/*
 * Wraps the DevicePolicyManager for this app's device admin component: it reports whether the
 * admin is active, removes it, and asks the user to grant it through the system add-admin screen.
 * The launcher from registerForCallback must be created first and passed into btnAddDeviceOnClick,
 * which only launches the request when the admin is not yet active. MyDeviceAdminReceiver is the
 * component named in that request.
 */
package com.bradevan.phonesecurityalarmsystem.utils

import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity

import com.bradevan.phonesecurityalarmsystem.R

@Suppress("MemberVisibilityCanBePrivate", "unused")
class DeviceAdminHelper(context: Context) {
    private var mDPM: DevicePolicyManager? = null
    var mDeviceAdmin: ComponentName? = null

    /**
     * Queried again on every read; yields false when the component or the manager is missing.
     */
    val isDeviceActive: Boolean get() {
        mDeviceAdmin?.let {
            return mDPM?.isAdminActive(it) ?: false
        }
        return false
    }

    init {
        mDPM = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        mDeviceAdmin = ComponentName(context, MyDeviceAdminReceiver::class.java)
    }

    fun removeDeviceAdmin() {
        mDeviceAdmin?.let { mDPM?.removeActiveAdmin(it) }
    }

    // Call this onCreate to get a callback function that will be called
    // once the user make a choice.
    fun registerForCallback(activity: FragmentActivity): ActivityResultLauncher<Intent> {
        // The result callback is empty, so the user's choice shows only through a later
        // isDeviceActive check.
        return activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    }

    fun btnAddDeviceOnClick(context: Context, callback: ActivityResultLauncher<Intent>) {
        if (!isDeviceActive) {
            // Launch the activity to have the user enable our admin.
            val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin)
            // Explanation text shown to the user on the system grant screen.
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_adm_expl))
            callback.launch(intent)
        } else {
            LogUtil.d("app_log", "MainActivity: btnAddDeviceOnClick: already have admin access.")
            Toast.makeText(context, "Admin permission Granted.", Toast.LENGTH_SHORT).show()
        }
    }

    class MyDeviceAdminReceiver : DeviceAdminReceiver() {
        override fun onDisableRequested(context: Context, intent: Intent): CharSequence {
            // The system shows the returned text as a warning when the user asks to disable this
            // admin.
            return "I'm afraid. I'm afraid, Dave. Dave, my mind is going. I can feel it. I can feel it."
        }

        override fun onEnabled(context: Context, intent: Intent) {}

        override fun onDisabled(context: Context, intent: Intent) {}
    }

    companion object {
        private const val LOG_TAG = "DeviceAdminHelper"
    }
}
