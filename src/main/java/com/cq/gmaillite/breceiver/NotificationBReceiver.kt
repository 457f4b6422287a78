/*
 * Receives broadcasts, prints each intent, and prints a marker when its action equals the player's
 * play-notification constant.
 */
package com.cq.gmaillite.breceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cq.gmaillite.PlayerService

class NotificationBReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        println(intent.toString())
        // Any other action matches no branch, so it is only printed above.
        when (intent!!.action) {
            PlayerService.NOTIFY_PLAY -> println("PlayerService.NOTIFY_PLAY")
        }
    }
}
