package internal

import coroutines.CoroutineDispatcher
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

// Runs at most `parallelism` blocks at a time on the wrapped dispatcher; the others wait in a queue
internal class LimitedDispatcher(
    private val dispatcher: CoroutineDispatcher,
    private val parallelism: Int
) : CoroutineDispatcher() {

    private val queue = ConcurrentLinkedQueue<Runnable>()
    private val running = AtomicInteger()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        queue.add(block)
        // When no slot is free the block stays queued, and a running worker takes it before it
        // stops.
        if (tryStartWorker()) {
            dispatcher.dispatch(context, Worker())
        }
    }

    /**
     * Claims a slot only while fewer than parallelism workers run; the loop retries when another
     * thread changes the count between get and compareAndSet.
     */
    private fun tryStartWorker(): Boolean {
        while (true) {
            val count = running.get()
            if (count >= parallelism) return false
            if (running.compareAndSet(count, count + 1)) return true
        }
    }

    private inner class Worker : Runnable {
        override fun run() {
            while (true) {
                val block = queue.poll()
                if (block != null) {
                    block.run()
                    continue
                }
                running.decrementAndGet()
                // A block queued between the poll and the decrement still needs a worker
                if (queue.isEmpty() || !tryStartWorker()) return
            }
        }
    }
}

/**
 * With parallelism 0, tryStartWorker always fails and queued blocks would never run.
 */
internal fun Int.checkParallelism() = require(this >= 1) { "Expected positive parallelism level, but got $this" }
