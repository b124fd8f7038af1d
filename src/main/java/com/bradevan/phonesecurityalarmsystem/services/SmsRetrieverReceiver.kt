package com.bradevan.phonesecurityalarmsystem.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.bradevan.phonesecurityalarmsystem.enums.RemoteActionCommand
import com.bradevan.phonesecurityalarmsystem.utils.LogUtil
import com.bradevan.phonesecurityalarmsystem.utils.SharedPrefUtil
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Takes the messages that the SMS Retriever hands over (those holding the secret code) and runs
 * each command word in them whose remote action is switched on.
 */
class SmsRetrieverReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) {
            return
        }
        val extras = intent.extras ?: return
        @Suppress("DEPRECATION")
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status
        if (status?.statusCode != CommonStatusCodes.SUCCESS) {
            LogUtil.d(TAG, "SMS Retriever status: $status")
            return
        }
        val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
        val prefUtil = SharedPrefUtil(context)
        val remoteActions = PhoneCallListener()
        for (command in COMMANDS) {
            if (message.contains(command) && prefUtil.isRemoteActionEnabled(command)) {
                remoteActions.fireSelectedAction(command, context)
            }
        }
    }

    companion object {
        private const val TAG = "SmsRetrieverReceiver"
        private val COMMANDS = listOf(
            RemoteActionCommand.ALSYS_ALERT_COMMAND,
            RemoteActionCommand.ALSYS_LOCK_COMMAND,
            RemoteActionCommand.ALSYS_RECORD_COMMAND
        )
    }
}
