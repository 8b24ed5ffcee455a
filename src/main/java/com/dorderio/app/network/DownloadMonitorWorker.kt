/*
 * Retries a failed download after a delay. The scheduler removes the failed entry from the
 * download manager and queues a one-time job keyed by the download id. When that job runs, the
 * worker starts DownloadMonitorService with the same id, item, text and attempt count. The
 * input-data keys are shared by both halves, so they must stay in step.
 */
package com.dorderio.app.network

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.Logger2
import java.util.concurrent.TimeUnit

class DownloadMonitorWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    object Scheduler {
        /**
         * The delay is 3 seconds when retryAttempt is 0 and 10 seconds otherwise. The attempt
         * written into the job's input is retryAttempt plus one, so a call with 0 stores 1.
         */
        fun schedule(context: Context, id: Long, item: String, text: String, retryAttempt: Int) {
            // Drop the failed download before queuing the retry
            Logger2.getDownloadManager(context).remove(id)

            // The unique work name is built from the download id and uses KEEP, so a second
            // schedule for the same id is dropped while one is still pending.
            WorkManager.getInstance(context)
                .beginUniqueWork(
                    "DownloadMonitorWorker_$id",
                    ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequest.Builder(DownloadMonitorWorker::class.java)
                        .setInitialDelay(if (retryAttempt == 0) 3L else 10L, TimeUnit.SECONDS)
                        .setInputData(
                            Data.Builder()
                                .putLong("extra_download_id", id)
                                .putString("item", item)
                                .putString("text", text)
                                .putInt("AUTO_RETRY_ATTEMPT", retryAttempt + 1)
                                .build()
                        )
                        .build()
                )
                .enqueue()
        }
    }


    override fun doWork(): Result {
        try {
            val downloadId = inputData.getLong("extra_download_id", 0)
            val item = inputData.getString("item")
            val text = inputData.getString("text")
            val retryAttempt = inputData.getInt("AUTO_RETRY_ATTEMPT", 0)

            // An id of 0 (the read default) or a missing item or text means the input is
            // incomplete, so nothing is started.
            if (downloadId != 0L && item != null && text != null) {
                applicationContext.startService(
                    FragmentArgs.createIntent(
                        applicationContext,
                        DownloadMonitorService::class.java,
                        arrayOf(
                            "extra_download_id" to downloadId,
                            "item" to item,
                            "text" to text,
                            "AUTO_RETRY_ATTEMPT" to retryAttempt + 1
                        )
                    )
                )
            }
        } catch (e: Throwable) {
            Logger2.logThrowable(e)
        }

        // Success is returned even after a caught error, so WorkManager never reruns this job
        // itself.
        return Result.success()
    }
}
