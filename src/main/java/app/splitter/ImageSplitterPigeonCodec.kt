/*
 * Channel codec of the image splitter API: SplitRequest and SplitResult travel as lists of their
 * fields under their own type bytes.
 */
package app.splitter

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Custom types go out as one type byte followed by a list of their fields; everything else,
 * including those nested lists, falls through to StandardMessageCodec.
 */
class ImageSplitterPigeonCodec : StandardMessageCodec() {
    @Suppress("UNCHECKED_CAST")
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
        when (type) {
            SPLIT_REQUEST -> (readValue(buffer) as List<Any?>).let {
                // Field positions must match the list order in writeValue. Dart sends small ints
                // as 32-bit values, so maxChunkHeight may arrive as an Int and is read as Number.
                SplitRequest(it[0] as String, (it[1] as Number).toLong(), it[2] as String?, it[3] as String?)
            }
            SPLIT_RESULT -> (readValue(buffer) as List<Any?>).let {
                SplitResult(it[0] as List<String>, it[1] as List<Int>, it[2] as Int)
            }
            else -> super.readValueOfType(type, buffer)
        }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            is SplitRequest -> {
                stream.write(SPLIT_REQUEST.toInt())
                writeValue(stream, listOf(value.source, value.maxChunkHeight, value.filePath, value.url))
            }
            is SplitResult -> {
                stream.write(SPLIT_RESULT.toInt())
                writeValue(stream, listOf(value.paths, value.chunkHeights, value.imageWidth))
            }
            else -> super.writeValue(stream, value)
        }
    }

    private companion object {
        /**
         * Each type byte must be the same in readValueOfType and writeValue and must differ from
         * the standard codec's own types, or a value is read by the wrong branch.
         */
        const val SPLIT_REQUEST: Byte = -127
        const val SPLIT_RESULT: Byte = -126
    }
}
