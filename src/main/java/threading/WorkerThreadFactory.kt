/*
 * Names each thread after the pool it serves, numbered in order of creation.
 */
package threading

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class WorkerThreadFactory(private val poolName: String) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(runnable: Runnable) = Thread(runnable, "$poolName-${count.incrementAndGet()}")
}
