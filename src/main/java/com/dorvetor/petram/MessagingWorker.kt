/*
 * Runs as a WorkManager job that reads JSON from the input key "message", parses it with Gson into
 * a Message and passes it to Petram.messaging.add for storage. A missing key still counts as
 * success, while a parse or storage error fails the job.
 */
package com.dorvetor.petram

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.models.Message

class MessagingWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    /**
     * Builds a TypeToken so Gson is given T's full type.
     */
    private inline fun <reified T> Gson.fromJson(json: String): T = this.fromJson(json, object : TypeToken<T>() {}.type)

    override fun doWork(): Result {
        Log.d("Petram", "Persisting message")

        val message = inputData.getString("message")
        if (message != null) {
            try {
                val msg: Message = Gson().fromJson<Message>(message)
                Petram.messaging.add(applicationContext, msg)
            } catch (e: Exception) {
                return Result.failure()
            }
        }

        return Result.success()
    }
}
