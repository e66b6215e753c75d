/*
 * Stand-in for the foreground-task plugin's ForegroundService (not served here): while it runs, its
 * notification's actions reach the running task A_3 through ForegroundIntentReceiver.
 */
package com.pravera.flutter_foreground_task.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import app.foreground.ForegroundIntentReceiver

class ForegroundService : Service() {
    private val receiver = ForegroundIntentReceiver(this, 2)

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter().apply { NOTIFICATION_ACTIONS.forEach(::addAction) }
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /** The running task: f hands a notification action and its data on to the task's Dart side. */
    class Task(private val toDart: (data: String?, action: String) -> Unit) {
        fun f(data: String?, action: String) = toDart(data, action)
    }

    companion object {
        val NOTIFICATION_ACTIONS = listOf("onNotificationPressed", "onNotificationButtonPressed")

        @JvmStatic
        var A_3: Task? = null
    }
}
