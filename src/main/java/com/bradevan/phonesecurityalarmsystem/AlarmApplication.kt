package com.bradevan.phonesecurityalarmsystem

import android.app.Application
import androidx.work.Configuration

/**
 * Starts WorkManager on demand (SMSRetrieverSyncWorker), instead of through androidx.startup's
 * provider, which the manifest leaves out.
 */
class AlarmApplication : Application(), Configuration.Provider {
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
