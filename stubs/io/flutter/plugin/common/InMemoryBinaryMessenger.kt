/*
 * Stand-in for the Flutter engine's side of the messenger: delivers a message to the handler set on
 * its channel and hands the reply back, or replies null when the channel has no handler.
 */
package io.flutter.plugin.common

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

class InMemoryBinaryMessenger : BinaryMessenger {
    private val handlers = ConcurrentHashMap<String, BinaryMessenger.BinaryMessageHandler>()

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
        val reply = callback ?: BinaryMessenger.BinaryReply {}
        handlers[channel]?.onMessage(message, reply) ?: reply.reply(null)
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }
}
