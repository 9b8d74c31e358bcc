/* Stand-in for Cobblemon's SchedulingTracker: tasks that run once their delay (in seconds) has passed. */
package com.cobblemon.mod.common.api.scheduling

class SchedulingTracker {
    private class Task(var remaining: Float, val action: () -> Unit)

    private val tasks = mutableListOf<Task>()

    /** Seconds counted by [update] so far. */
    var elapsedSeconds = 0F
        private set

    fun after(seconds: Float, action: () -> Unit) {
        tasks += Task(seconds, action)
    }

    /** Advances time and runs (and drops) every task that is due. */
    fun update(deltaSeconds: Float) {
        elapsedSeconds += deltaSeconds
        if (tasks.isEmpty()) return
        val due = mutableListOf<Task>()
        val iterator = tasks.iterator()
        while (iterator.hasNext()) {
            val task = iterator.next()
            task.remaining -= deltaSeconds
            if (task.remaining <= 0F) {
                due += task
                iterator.remove()
            }
        }
        due.forEach { it.action() }
    }

    fun clear() = tasks.clear()
}
