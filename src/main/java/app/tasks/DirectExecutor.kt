package app.tasks

import java.util.concurrent.Executor

// Runs the listener on the thread that completes the task
internal object DirectExecutor : Executor {
    /**
     * There is no queue and no thread hop, so a slow listener holds up the thread that completed
     * the task.
     */
    override fun execute(command: Runnable) {
        command.run()
    }
}
