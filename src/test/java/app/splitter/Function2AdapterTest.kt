/*
 * Function2Adapter wraps a value with a kind and is called with two arguments. Kind 1 runs a file
 * error handler, kinds 2 and 3 search for string or char delimiters, and kind 4 compares coroutine
 * context elements.
 */
package app.splitter

import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class Function2AdapterTest {
    @Test
    fun fileWalkErrorHandlerThrowsOnlyOnTerminate() {
        val file = File("chunk.png")
        assertThrows(FileSystemException::class.java) {
            Function2Adapter({ _: File, _: IOException -> OnErrorAction.TERMINATE }, 1)(file, IOException())
        }
        assertEquals(Unit, Function2Adapter({ _: File, _: IOException -> OnErrorAction.SKIP }, 1)(file, IOException()))
    }

    @Test
    fun delimiterSearchesGiveIndexAndLength() {
        val several = Function2Adapter(listOf("ab", "a"), 2)
        // Results are the index paired with the match length; where "ab" and "a" both start at 1,
        // the expected length is 2, and a negative start acts as 0.
        assertEquals(1 to 2, several("xab", 0))
        assertEquals(1 to 2, several(StringBuilder("xab"), -3))
        assertNull(several("xyz", 0))
        assertEquals(2 to 1, Function2Adapter(listOf("b"), 2)("xab", 0))
        assertEquals(1 to 1, Function2Adapter(charArrayOf(','), 3)("a,b", 0))
        assertNull(Function2Adapter(charArrayOf(','), 3)("ab", 0))
    }

    @Test
    fun flowContextCheckCountsMatchingElements() {
        val job = Job()
        val name = CoroutineName("collector")
        val check = Function2Adapter(SafeCollector(FlowCollector<Int> {}, job + name), 4)
        assertEquals(2, (job + name).fold<Any?>(0) { count, element -> check(count, element) })
        // An element with a matching key but another value gives Int.MIN_VALUE; another Job throws
        // instead.
        assertEquals(Int.MIN_VALUE, check(0, CoroutineName("emitter")))
        assertThrows(IllegalStateException::class.java) { check(0, Job()) }
    }
}
