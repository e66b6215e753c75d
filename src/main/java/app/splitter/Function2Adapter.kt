/*
 * Holds five unrelated two-argument callbacks chosen by kind. They cover completing a split future
 * into a ResultCallback, a file-walk error handler, two delimiter searches that return index and
 * matched length, and the flow collector's context check. Each casts its target and arguments to
 * the types its kind expects, so a mismatch throws ClassCastException.
 */
package app.splitter

import java.io.File
import java.io.IOException
import java.util.concurrent.CompletionException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine

// Two-argument callbacks; [kind] selects which one runs.
@Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
class Function2Adapter(
    private val target: Any,
    private val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        when (kind) {
            0 -> {
                val resultCallback = target as ResultCallback
                val result = arg1 as SplitResult?
                val error = arg2 as Throwable?
                if (error != null) {
                    // CompletableFuture wraps errors from dependent stages in CompletionException.
                    // Unwrapping passes the original cause back to Dart, and the wrapper itself is
                    // used when it has no cause.
                    val cause = (error as? CompletionException)?.cause
                    resultCallback(Result.failure<SplitResult>(cause ?: error))
                } else {
                    resultCallback(Result.success(result))
                }
                return Unit
            }
            1 -> {
                val callback = target as (File, IOException) -> OnErrorAction
                val file = arg1 as File
                val exception = arg2 as IOException
                // Only a TERMINATE answer throws; any other answer returns Unit and the caller
                // continues.
                if (callback(file, exception) == OnErrorAction.TERMINATE) throw FileSystemException(file, null, null)
                return Unit
            }
            2 -> {
                val delimiters = target as List<String>
                val string = arg1 as CharSequence
                val startIndex = arg2 as Int
                var found: Pair<Int, String>? = null
                // With one delimiter a plain indexOf suffices. With several, each position from
                // startIndex (clamped to 0) through the length is tried, and the first delimiter
                // in list order that matches there wins. For example, ["ab", "a"] on "xab" gives
                // index 1 with "ab".
                if (delimiters.size == 1) {
                    val firstDelimiter = delimiters.single()
                    val index = string.indexOf(firstDelimiter, startIndex)
                    if (index >= 0) found = Pair(index, firstDelimiter)
                } else {
                    val indices = startIndex.coerceAtLeast(0)..string.length
                    if (string is String) {
                        for (index in indices) {
                            val delimiter = delimiters.firstOrNull {
                                it.regionMatches(0, string, index, it.length, false)
                            }
                            if (delimiter != null) {
                                found = Pair(index, delimiter)
                                break
                            }
                        }
                    } else {
                        for (index in indices) {
                            val delimiter = delimiters.firstOrNull {
                                it.regionMatches(0, string, index, it.length, false)
                            }
                            if (delimiter != null) {
                                found = Pair(index, delimiter)
                                break
                            }
                        }
                    }
                }
                // Returns the match index and the delimiter's length, or null when nothing
                // matches.
                return found?.let { Pair(it.first, it.second.length) }
            }
            3 -> {
                val delimiters = target as CharArray
                val string = arg1 as CharSequence
                val startIndex = arg2 as Int
                val index = string.indexOfAny(delimiters, startIndex, false)
                // Single-character delimiters always have length 1; for example, ',' in "a,b"
                // gives (1, 1).
                return if (index < 0) null else Pair(index, 1)
            }
            else -> {
                // Folds over the emitter's context and counts the elements that equal the
                // collector's. Any differing element sets Int.MIN_VALUE, and later increments keep
                // the result far below any real count.
                val collector = target as SafeCollector<*>
                var accumulator = arg1 as Int
                val element = arg2 as CoroutineContext.Element
                val key = element.key
                val collectElement = collector.collectContext[key]
                // For the Job element, scope coroutines between the emitter and the collector's
                // job are skipped. Stopping at any other job means the emission came from a
                // different coroutine, which is an error.
                if (key === Job) {
                    val expectedJob = collectElement as Job?
                    var emissionParentJob: Job? = element as Job
                    // Walk up through scope coroutines towards the collector's job.
                    while (emissionParentJob != null) {
                        if (emissionParentJob === expectedJob || emissionParentJob !is ScopeCoroutine<*>) break
                        emissionParentJob = emissionParentJob.parentHandle?.parent
                    }
                    if (emissionParentJob !== expectedJob) {
                        error(
                            "Flow invariant is violated:\n" +
                                "\t\tEmission from another coroutine is detected.\n" +
                                "\t\tChild of $emissionParentJob, expected child of $expectedJob.\n" +
                                "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                                "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'",
                        )
                    }
                    // A null expected job passes only when the walk also ended at null, and in
                    // that case it is not counted.
                    if (expectedJob != null) accumulator++
                } else if (element !== collectElement) {
                    accumulator = Int.MIN_VALUE
                } else {
                    accumulator++
                }
                return accumulator
            }
        }
    }
}
