/*
 * ConcurrencyHandle gives a set AtomicBoolean when built from true. Built from a thread factory,
 * it gives an executor whose tasks run side by side on the factory's named threads.
 */
package app.concurrency

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import threading.WorkerThreadFactory

class ConcurrencyHandleTest {
    @Test
    fun holdsFlagOrUnboundedNamedWorkerPool() {
        assertTrue((ConcurrencyHandle(true).handle as AtomicBoolean).get())
        val pool = ConcurrencyHandle(WorkerThreadFactory("splitter")).handle as Executor
        // Each task waits until all three have counted down, so the test passes only if three run
        // at once.
        val running = CountDownLatch(3)
        val names = ConcurrentHashMap.newKeySet<String>()
        repeat(3) {
            pool.execute {
                names += Thread.currentThread().name
                running.countDown()
                running.await()
            }
        }
        assertTrue(running.await(5, TimeUnit.SECONDS))
        assertEquals(setOf("splitter-1", "splitter-2", "splitter-3"), names)
    }
}
