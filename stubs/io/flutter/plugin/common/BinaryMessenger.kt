/*
 * Stand-in for the Flutter engine's BinaryMessenger, which no registry here serves: the members that
 * the channels call.
 */
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface BinaryMessenger {
    interface TaskQueue

    fun interface BinaryReply {
        fun reply(reply: ByteBuffer?)
    }

    fun interface BinaryMessageHandler {
        fun onMessage(message: ByteBuffer?, reply: BinaryReply)
    }

    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}
