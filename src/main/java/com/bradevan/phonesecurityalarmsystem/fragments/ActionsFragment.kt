/*
 * Builds a settings screen with three remote-action switches (alert, lock, record), loaded from an
 * XML resource and looked up by the RemoteActionCommand keys. Turning a switch on shows an
 * instruction dialog that contains the command and the app signature, then asks for the matching
 * permission. Each change listener returns whether that permission is held at that moment, so the
 * switch keeps its old value until the permission is granted. The record switch also needs premium
 * status from SharedPrefUtil. Without it, a dialog leads to refreshPurchase, which wires a
 * BillingManager listener to the query result. All setup runs in onCreate and stops early if the
 * activity or any switch is missing.
 */
package com.bradevan.phonesecurityalarmsystem.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.bradevan.phonesecurityalarmsystem.R
import com.bradevan.phonesecurityalarmsystem.billing.BillingManager
import com.bradevan.phonesecurityalarmsystem.billing.BillingResponseListener
import com.bradevan.phonesecurityalarmsystem.enums.BillingResponse
import com.bradevan.phonesecurityalarmsystem.enums.RemoteActionCommand
import com.bradevan.phonesecurityalarmsystem.utils.AppSignatureHelper
import com.bradevan.phonesecurityalarmsystem.utils.DeviceAdminHelper
import com.bradevan.phonesecurityalarmsystem.utils.LogUtil
import com.bradevan.phonesecurityalarmsystem.utils.PermissionsManager
import com.bradevan.phonesecurityalarmsystem.utils.SharedPrefUtil
import com.bradevan.phonesecurityalarmsystem.utils.Utils
import kotlinx.coroutines.launch

class ActionsFragment : PreferenceFragmentCompat() {

    /**
     * Assigned in onCreate only after the activity check passes; the record listener reads it on
     * every change.
     */
    private lateinit var prefUtil: SharedPrefUtil
    /**
     * Kept as a nullable field, so its use in onCreate needs an explicit non-null assertion.
     */
    private var prefRecord: SwitchPreference? = null

    companion object {
        const val LOG_TAG = "ActionsFragment"
        /**
         * The same code is passed to every PermissionsManager request on this screen.
         */
        private const val PERMISSION_REQUEST_CODE = 1
    }

    /**
     * Left empty because the preferences are added in onCreate through addPreferencesFromResource.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before the activity check, so the screen still shows its switches if setup
        // returns early, but without listeners.
        addPreferencesFromResource(R.xml.action_preferences)
        val activity = activity
        if (activity == null) {
            LogUtil.e(LOG_TAG, "Activity is null. returning")
            return
        }
        prefUtil = SharedPrefUtil(activity.applicationContext)
        val helper = DeviceAdminHelper(activity)
        val deviceAdminCallback = helper.registerForCallback(activity)

        // If context is null here, Kotlin string interpolation writes the text "null" in place of
        // the directory.
        preferenceScreen.findPreference<Preference>(SharedPrefUtil.ACTION_DESCRIPTION_PREF)?.summary =
            "Secret code is: ${AppSignatureHelper.getAppSignatures(context)} " +
                    "\nRecording output location is:\n" +
                    "${context?.let { Utils.getOutputDirectory(it, "alsysVideoDirectory") }}"

        val prefAlert = preferenceScreen.findPreference<SwitchPreference>(RemoteActionCommand.ALSYS_ALERT_COMMAND)
        val prefLock = preferenceScreen.findPreference<SwitchPreference>(RemoteActionCommand.ALSYS_LOCK_COMMAND)
        prefRecord = preferenceScreen
            .findPreference<SwitchPreference>(RemoteActionCommand.ALSYS_RECORD_COMMAND)

        // If any switch is missing, no listener is installed on any of them.
        if (prefAlert == null || prefLock == null || prefRecord == null) {
            LogUtil.e(LOG_TAG, "Pref switch screen is null!")
            return
        }

        // Each switch only changes state when the required permissions are granted
        prefAlert.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            if (newValue is Boolean && newValue) {
                showAlertActionDialog(activity)
                PermissionsManager.requestWindowOverlayPermission(activity, PERMISSION_REQUEST_CODE) {}
            }
            // A null context rejects the change. This check also runs when switching off, so with
            // overlay permission revoked the switch cannot be turned off and a toast appears.
            context?.let {
                permissionCheck(it, PermissionsManager.hasWindowOverlayPermission(it))
            } ?: false
        }

        prefLock.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            if (newValue is Boolean && newValue) {
                showLockActionDialog(activity)
                // The lambda hands activation to the helper, using the callback registered earlier
                // in onCreate.
                PermissionsManager.requestDeviceAdminPermissions(activity, PERMISSION_REQUEST_CODE) {
                    helper.btnAddDeviceOnClick(activity, deviceAdminCallback)
                }
            }
            context?.let {
                // Both the permission and an active device admin are needed. Holding the
                // permission with an inactive admin still rejects the change.
                permissionCheck(it, PermissionsManager.hasDeviceAdminPermission(it) && helper.isDeviceActive)
            } ?: false
        }

        // The field is a mutable property, so the null check above cannot smart-cast it; the
        // assertion covers that.
        prefRecord!!.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            if (!prefUtil.isPremiumUser()) {
                showPurchasePremiumDialog(activity)
            } else {
                if (newValue is Boolean && newValue) {
                    showRecordActionDialog(activity)
                    PermissionsManager.requestCameraPermissions(activity, PERMISSION_REQUEST_CODE) {}
                }
            }
            context?.let {
                val permissionState = PermissionsManager.hasCameraPermission(it) && prefUtil.isPremiumUser()
                if (permissionCheck(it, permissionState)) return@OnPreferenceChangeListener true
            }
            return@OnPreferenceChangeListener false
        }
    }

    /**
     * Creates a BillingManager and sets its listener. NOT_OWNED starts the purchase flow, OWNED
     * shows a confirmation, and every other response is ignored. Toasts are launched on the
     * activity's lifecycleScope, which runs on the main thread.
     */
    private fun refreshPurchase() {
        activity?.let { activity ->
            val billingManager = BillingManager(activity)
            billingManager.listener = object : BillingResponseListener {
                override fun onCall(response: BillingResponse) {
                    if (response == BillingResponse.PURCHASE_QUERY_ITEM_NOT_OWNED) {
                        billingManager.purchasePremiumClick(activity)
                    } else if (response == BillingResponse.PURCHASE_QUERY_ITEM_OWNED) {
                        activity.lifecycleScope.launch {
                            Toast.makeText(
                                activity,
                                "Premium purchase refreshed. You are a premium user.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // The response code is not shown to the user; every error gives the same
                // billing-unavailable message.
                override fun onError(responseCode: Int) {
                    activity.lifecycleScope.launch {
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.error_billing_unavailable),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Only the positive button leads anywhere, to refreshPurchase. A null activity means no dialog
     * is shown.
     */
    private fun showPurchasePremiumDialog(activity: Activity?) {
        val alertDialog: AlertDialog? = activity?.let {
            val message: String = getString(R.string.dialog_premium_message)
            Utils.createAlertDialog(it, message, true) {
                LogUtil.d(LOG_TAG, "showPurchasePremiumDialog: POSITIVE")
                refreshPurchase()
            }
        }
        alertDialog?.show()
    }

    /**
     * The alert resource string is filled with the command key and the app signature; the positive
     * button only logs.
     */
    private fun showAlertActionDialog(activity: Activity?) {
        val alertDialog: AlertDialog? = activity?.let {
            val message: String = getString(
                R.string.remote_action_alert,
                RemoteActionCommand.ALSYS_ALERT_COMMAND,
                AppSignatureHelper.getAppSignatures(context)
            )
            Utils.createAlertDialog(activity, message) {
                LogUtil.d(LOG_TAG, "showAlertActionDialog: POSITIVE")
            }
        }
        alertDialog?.show()
    }

    /**
     * Same pattern as the alert dialog, using the lock string and command.
     */
    private fun showLockActionDialog(activity: Activity?) {
        val alertDialog: AlertDialog? = activity?.let {
            val message: String = getString(
                R.string.remote_action_lock,
                RemoteActionCommand.ALSYS_LOCK_COMMAND,
                AppSignatureHelper.getAppSignatures(context)
            )
            Utils.createAlertDialog(activity, message) {
                LogUtil.d(LOG_TAG, "showLockActionDialog: POSITIVE")
            }
        }
        alertDialog?.show()
    }

    /**
     * Same pattern again, for the record command.
     */
    private fun showRecordActionDialog(activity: Activity?) {
        val alertDialog: AlertDialog? = activity?.let {
            val message: String = getString(
                R.string.remote_action_record,
                RemoteActionCommand.ALSYS_RECORD_COMMAND,
                AppSignatureHelper.getAppSignatures(context)
            )
            Utils.createAlertDialog(activity, message) {
                LogUtil.d(LOG_TAG, "showRecordActionDialog: POSITIVE")
            }
        }
        alertDialog?.show()
    }

    /**
     * A null context returns false without a toast. A false flag shows the permissions-denied
     * toast and returns false, so the switch stays as it was.
     */
    private fun permissionCheck(context: Context?, permissionsGranted: Boolean): Boolean {
        if (context == null) {
            return false
        }

        if (permissionsGranted) {
            return true
        } else {
            Toast.makeText(context, R.string.permissions_denied, Toast.LENGTH_SHORT).show()
            return false
        }
    }
}
