/*
 * Broadcast receiver that reacts when an incoming call ends by running the response enabled in
 * preferences: showing an alert screen, locking the device or starting video recording. Each
 * broadcast first reads the selected action. isPhoneCallOver then compares the current call state
 * with the previous one stored in shared preferences. Only when a call that rang has returned to
 * idle does alertOrLock pass the action to fireSelectedAction.
 */
package com.bradevan.phonesecurityalarmsystem.services;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.bradevan.phonesecurityalarmsystem.camera.Camera2VideoFragment;
import com.bradevan.phonesecurityalarmsystem.camera.CameraActivity;
import com.bradevan.phonesecurityalarmsystem.enums.RemoteActionCommand;
import com.bradevan.phonesecurityalarmsystem.ui.PopupActivity;
import com.bradevan.phonesecurityalarmsystem.utils.LogUtil;
import com.bradevan.phonesecurityalarmsystem.utils.SharedPrefUtil;
import com.bradevan.phonesecurityalarmsystem.utils.Utils;

public class PhoneCallListener extends BroadcastReceiver {
    /**
     * Both fields are loaded from preferences at the start of fireSelectedAction; lockDevice reads
     * secretPassword, so it must not run before that load.
     */
    private boolean recordOn;
    private String secretPassword;

    @Override
    public void onReceive(Context context, Intent intent) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String action = getSelectedAction(prefs);

        boolean isEventFired = isPhoneCallOver(context, prefs);

        alertOrLock(context,action, isEventFired);
    }

    /**
     * The last state is kept in preferences so it survives between broadcasts. Trace: RINGING
     * stores "ringing" and returns false; OFFHOOK returns false and keeps "ringing"; the next IDLE
     * resets the value to "idle" and returns true. An IDLE with no stored ringing returns false,
     * so a call that never rang does not fire.
     */
    private boolean isPhoneCallOver(Context context, SharedPreferences prefs) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if(telManager != null) {
            int callState = telManager.getCallState();

            String ringingStateTemp = prefs.getString("ringingStateTemporaryPref", "idle");
            LogUtil.d("dave_log", "PhoneCallListener: isPhoneCallOver: 1 " + ringingStateTemp);

            if (callState == TelephonyManager.CALL_STATE_RINGING) {
                // The write is skipped when "ringing" is already stored, so repeated ringing
                // broadcasts cause no extra writes.
                if (!ringingStateTemp.equals("ringing")) {    //check the last state
                    prefs.edit().putString("ringingStateTemporaryPref","ringing").apply();
                }
                return false;
            }
            if (callState == TelephonyManager.CALL_STATE_IDLE && (ringingStateTemp.equals("ringing"))){
                prefs.edit().putString("ringingStateTemporaryPref","idle").apply();
                return true;
            }
        } else {
            LogUtil.d("dave_log", "PhoneCallListener: isPhoneCallOver: TelephonyManager is null.");
        }

        return false;
    }

    private void alertOrLock(Context context, String action, boolean event) {
        if(event) {
            fireSelectedAction(action, context);
        } else {
            LogUtil.d("dave_log", "PhoneCallListener: alertOrLock: Event not fired. ");
        }
    }

    /**
     * action is a RemoteActionCommand value; SmsRetrieverReceiver runs its commands through here too.
     */
    void fireSelectedAction(String action, Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        recordOn = prefs.getBoolean("recordOnPref", false);
        secretPassword = prefs.getString(SharedPrefUtil.SECRET_PASSWORD_PREF, "123456");

        // Commands are compared case-insensitively; lock and alert are checked first, and
        // recording also needs the premium flag set.
        if(RemoteActionCommand.ALSYS_LOCK_COMMAND.equalsIgnoreCase(action)) {
            lockDevice(context);

        } else if(RemoteActionCommand.ALSYS_ALERT_COMMAND.equalsIgnoreCase(action)) {
            // Skipped while the popup is already showing, so repeated events do not stack copies
            // of it.
            if(!PopupActivity.isActive) {
                newTaskIntent(context, PopupActivity.class);

            }
        } else if(recordOn && RemoteActionCommand.ALSYS_RECORD_COMMAND.equalsIgnoreCase(action)) {
            // Not started again while the video fragment reports a recording in progress.
            if (!Camera2VideoFragment.mIsRecordingVideo) {
                newTaskIntent(context, CameraActivity.class);
            } else {
                LogUtil.d("dave_log", "PhoneCallListener: fireSelectedAction: video recorder already active.");
            }
        } else {
            LogUtil.d("dave_log", "PhoneCallListener: fireSelectedAction: No command selected, action: "+ action);
        }
    }

    private void lockDevice(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        DevicePolicyManager policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // if the keyguardManager or devicePolicyManager are null then, log the error message.
        if(keyguardManager == null || policyManager == null){
            LogUtil.d("dave_log", "PhoneCallListener: lockDevice: keyguardManager or devicePolicyManager is null" );
        }
        // if the device has no secure lock then, set the app password and lock it.
        else if(!keyguardManager.isDeviceSecure()){
            LogUtil.d("dave_log", "PhoneCallListener: lockDevice: device is insecure. device locked with ALSYS password.");
            // Reached only when the device has no secure lock: the stored app password becomes the
            // device password, with RESET_PASSWORD_REQUIRE_ENTRY set.
            policyManager.resetPassword(secretPassword, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);  // change Device Password
            policyManager.lockNow();    // lock Device

            //create and show a sticky notification.
            Utils.notificationSticky(context);
        }
        //otherwise lock the device if it is not locked yet.
        else {
            // A secure device that is already locked is left alone and gets no notification.
            if(!keyguardManager.isDeviceLocked()) {
                LogUtil.d("dave_log","PhoneCallListener: lockDevice: device locked.");
                policyManager.lockNow();
                //create and show a sticky notification.
                Utils.notificationSticky(context);
            }
        }
    }


    private void newTaskIntent(Context context, Class activityClass) {
        Intent i = new Intent(context, activityClass);
        // Needed because this context is not an activity, so the launched screen must start in its
        // own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Priority runs alert, then lock, then record: with alert and lock both enabled, alert wins,
     * and with none enabled the result is an empty string.
     */
    private String getSelectedAction(SharedPreferences prefs) {
        boolean actionAlertOn = prefs.getBoolean(RemoteActionCommand.ALSYS_ALERT_COMMAND, false);
        boolean actionLockOn = prefs.getBoolean(RemoteActionCommand.ALSYS_LOCK_COMMAND, false);
        boolean actionRecordOn = prefs.getBoolean(RemoteActionCommand.ALSYS_RECORD_COMMAND, false);

        String action = "";
        if(actionAlertOn) {
            action = RemoteActionCommand.ALSYS_ALERT_COMMAND;
        } else if(actionLockOn) {
            action = RemoteActionCommand.ALSYS_LOCK_COMMAND;
        } else if(actionRecordOn) {
            action = RemoteActionCommand.ALSYS_RECORD_COMMAND;
        }
        return action;
    }

}
