/*
 * Stand-in for the Flutter engine's StandardMessageCodec, for the values these channels carry: null,
 * 32- and 64-bit integers, strings and lists, each after a type byte.
 */
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/**
 * Writes each value as a type byte and then its content, list items recursively, and reads that
 * layout back. Flutter's codec accepts booleans, doubles and maps, which this stub throws on, and
 * writes sizes in a short variable-length form, not as four big-endian bytes.
 */
open class StandardMessageCodec : MessageCodec<Any?> {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        val stream = ByteArrayOutputStream()
        writeValue(stream, message)
        return ByteBuffer.wrap(stream.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? = message?.let { readValue(it) }

    protected open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        val data = DataOutputStream(stream)
        when (value) {
            null -> data.writeByte(0)
            is Int -> {
                data.writeByte(3)
                data.writeInt(value)
            }
            is Long -> {
                data.writeByte(4)
                data.writeLong(value)
            }
            is String -> {
                val bytes = value.toByteArray()
                data.writeByte(7)
                data.writeInt(bytes.size)
                data.write(bytes)
            }
            is List<*> -> {
                data.writeByte(12)
                data.writeInt(value.size)
                value.forEach { writeValue(stream, it) }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    protected fun readValue(buffer: ByteBuffer): Any? = readValueOfType(buffer.get(), buffer)

    protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
        when (type.toInt()) {
            0 -> null
            3 -> buffer.int
            4 -> buffer.long
            7 -> ByteArray(buffer.int).also { buffer.get(it) }.decodeToString()
            12 -> List(buffer.int) { readValue(buffer) }
            else -> throw IllegalArgumentException("Message corrupted")
        }
}
