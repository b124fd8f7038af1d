/*
 * Schedules a periodic WorkManager job every 15 minutes. Each run logs the app signature and
 * starts the SMS Retriever API five times, with four-minute pauses.
 */
package com.bradevan.phonesecurityalarmsystem.services

import android.content.Context

import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.bradevan.phonesecurityalarmsystem.utils.AppSignatureHelper
import com.bradevan.phonesecurityalarmsystem.utils.LogUtil
import com.bradevan.phonesecurityalarmsystem.utils.Utils

import java.util.concurrent.TimeUnit

/**
 * This class is used after every 15 minutes to sync the SMS Retriever API
 */
class SMSRetrieverSyncWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    companion object {
        private const val TAG = "SMSRetrieverSyncWorker"
        /**
         * Uses plain enqueue, so each call adds another separate periodic request.
         */
        fun startWorkManager(context: Context) {
            val syncPeriodicWork =
                PeriodicWorkRequestBuilder<SMSRetrieverSyncWorker>(
                    15,
                    TimeUnit.MINUTES
                )
                    .build()
            WorkManager.getInstance(context)
                .enqueue(syncPeriodicWork)
        }
    }

    /**
     * Counts syncs across all doWork calls on this worker instance, for logging only.
     */
    var times = 0
    override fun doWork(): Result {
        // round is incremented before the check, so the body runs for round 2 through 6 and exits
        // when round reaches 6. The sleep also follows the last sync, so one run blocks its thread
        // for about 20 minutes.
        var round = 1
        do {
            round++
            sync()
            Thread.sleep(4 * 60 * 1000L) // 4 minutes between syncs, 5 syncs in total
        } while (round <= 5)
        return Result.success()
    }

    private fun sync() {
        LogUtil.d(TAG, "Syncing SMS RETRIEVER API: " + ++times)
        val signature = AppSignatureHelper.getAppSignatures(applicationContext)
        LogUtil.d(TAG, "APP_SIGNATURE: $signature")
        Utils.startRetrieverApi(applicationContext, TAG)
    }
}
