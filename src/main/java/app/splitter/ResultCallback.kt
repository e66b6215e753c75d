/*
 * Answers on the channel in the Pigeon envelope: [value] on success, [code, message, details] on
 * failure. Kind 2 (clearCache) has no value and answers [null].
 */
package app.splitter

import io.flutter.plugin.common.BasicMessageChannel

class ResultCallback(
    private val reply: BasicMessageChannel.Reply<Any?>,
    private val kind: Int,
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        val error = result.exceptionOrNull()
        reply.reply(
            when {
                error is FlutterError -> listOf(error.code, error.message, null)
                error != null -> listOf(error.javaClass.simpleName, error.toString(), null)
                kind == 2 -> listOf(null)
                else -> listOf(result.getOrNull())
            },
        )
    }
}
