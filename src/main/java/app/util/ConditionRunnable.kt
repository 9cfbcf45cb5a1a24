/*
 * Adapts a BooleanTask to Runnable, discarding the task's Boolean result.
 */
package app.util

class ConditionRunnable(private val task: AndroidUtils.BooleanTask) : Runnable {

    override fun run() { task.run() }

}
