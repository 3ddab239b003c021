/*
 * Moves the app's own tasks to the back or front and finds them by component name, reading the
 * task list from ActivityManager.appTasks through loadAppTasks. moveToBack and bringToFront both
 * build on that lookup: findTask chooses the task and describeTask supplies log text. Both report
 * failure by returning false. Every outcome is logged with the caller's where label through a
 * logger tagged "ap".
 */
package app.activity.tasks

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.AppTask
import android.content.ComponentName
import android.content.Context
import android.os.Build
import app.client.core.LogContext
import app.client.core.logging.DelegatingLogger
import app.log.SoftLog
import app.util.ApplicationProvider
import app.util.Describer

class TaskMover(private val host: ApplicationProvider) {

    /**
     * Requires host to implement LogContext with a DelegatingLogger as its log; otherwise
     * construction fails with a ClassCastException.
     */
    private val logger: SoftLog = ((host as LogContext).log as DelegatingLogger).withTag("ap")

    /**
     * Moves the task of an Activity to the back. Does not finish the activity.
     *
     * @return `true` if the task was moved successfully.
     */
    fun moveToBack(
        self: Activity,
        where: String
    ): Boolean {
        try {
            // A finishing activity is never moved, and the call returns false after a warning.
            if (self.isFinishing) {
                logger.log(
                    5,
                    "%s__7BED13EAED329E9344B14DF8C7B57C904CF556FAC5C7C94A1B3E13330179F74A17F571F17B8F316075FE149FF4D03F9F__%s",
                    where, self
                )
                return false
            }
            // Passing true moves the task even when self is not its root activity.
            val res: Boolean = self.moveTaskToBack(true)
            if (res) {
                val selfTaskId: Int = self.taskId
                // The matching task is looked up only for the log line. On API 29 and later it
                // matches taskId, and earlier it matches persistentId; with no match the log shows
                // "null".
                val task: ActivityManager.AppTask? = loadAppTasks(where).firstOrNull { task ->
                    task.taskInfo
                        ?.let { taskInfo: ActivityManager.RecentTaskInfo ->
                            if (Build.VERSION.SDK_INT >= 29) {
                                taskInfo.taskId == selfTaskId
                            }
                            else {
                                @Suppress("DEPRECATION")
                                taskInfo.persistentId == selfTaskId
                            }
                        } ?: false
                }
                logger.log(
                    4,
                    "%s__8901FAB7809F08A243EE09DC5D35D842D78C7D6CBF476178733E7426BF5C239A__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    where, describeTask(task), self
                )
                return true
            }
            logger.log(
                5,
                "%s__E9AEEE24FE142D01F66A431FF7844DF5F85680FF88A97B462458AE723A2FD876__%s",
                where, self
            )
            return false
        }
        catch (ex: Exception) {
            logger.logException(
                5, ex,
                "%s__E9AEEE24FE142D01F66A431FF7844DF5F85680FF88A97B462458AE723A2FD876__%s",
                *arrayOf(where, self)
            )
            return false
        }
    }

    /**
     * Brings the task of an activity to the front.
     *
     * If no component name is provided, the base activity of the only task found will be moved to
     * the front. If more than one task is found, no task will be moved.
     */
    fun bringToFront(
        componentName: ComponentName?,
        where: String
    ): Boolean {

        // Find the task.
        val task: AppTask? = findTask(componentName, where)
        // An explicit component name takes precedence; otherwise the found task's base activity is
        // used, so a null name with no unique task yields null here.
        val activity: String? = componentName?.className
            ?: task
                ?.taskInfo
                ?.baseActivity
                ?.className
        if (activity == null) {
            logger.log(
                5,
                "%s__C59D32CB63411D767687F66D68A8AB2957AD9040FBE2007C37FB4CF3DA96B032__%s",
                where, activity
            )
            return false
        }
        // A name alone is not enough: without a matching task nothing moves and false is returned.
        if (task != null) {
            task.moveToFront()
            // The message is formatted only when level 4 is loggable, and it is then written with
            // no further arguments.
            if (logger.isLoggable(4)) {
                val message: String? = logger.format(
                    "%s__8901FAB7809F08A243EE09DC5D35D842D78C7D6CBF476178733E7426BF5C239A__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    *arrayOf(where, describeTask(task), activity)
                )
                if (message != null) {
                    logger.write(logger.tag, 4, message, *arrayOf())
                }
            }
            return true
        }
        logger.log(
            5,
            "%s__C59D32CB63411D767687F66D68A8AB2957AD9040FBE2007C37FB4CF3DA96B032__%s",
            where, activity
        )
        return false
    }

    fun findTask(componentName: ComponentName?, where: String): AppTask? {
        val baseTasks = mutableMapOf<ComponentName, AppTask>()
        loadAppTasks(where).forEach { appTask ->
            val taskInfo = appTask.taskInfo ?: return@forEach
            // Tasks with no activities are ignored in both modes.
            if (taskInfo.numActivities == 0) return@forEach
            if (componentName != null) {
                if (taskInfo.topActivity == componentName ||
                    taskInfo.baseActivity == componentName ||
                    taskInfo.origActivity == componentName
                ) return appTask
            }
            else {
                // No component name, build map entry.
                val base: ComponentName? = taskInfo.baseActivity
                // Tasks that share a base overwrite each other. Bases A, A give one entry and
                // return the later task, while bases A, B give two entries and a null result.
                base?.also { baseTasks[base] = appTask }
            }
        }
        if (baseTasks.size == 1) return baseTasks.values.first()
        return null
    }

    fun describeTask(task: AppTask?): String {
        if (task == null) return "null"
        val info: ActivityManager.RecentTaskInfo = task.taskInfo
        return ("[id: ${info.persistentId}; top: ${info.topActivity}; base: ${info.baseActivity}; " +
                "orig: ${info.origActivity}]")
    }

    fun loadAppTasks(where: String): List<AppTask> {
        try {
            val am = host.application.getSystemService(Context.ACTIVITY_SERVICE)
            return (am as ActivityManager).appTasks
        }
        catch (ex: SecurityException) {
            logger.logException(
                6, ex,
                "%s__4DEA6A085EAFCE59042166CF780D18A6F7A25F337B9B53E88F21399DE928701A__",
                *arrayOf(where)
            )
            // A denied lookup counts as no tasks, so findTask returns null and moveToBack still
            // reports true.
            return emptyList()
        }
    }

    override fun toString(): String = Describer.simpleNameOf(this)
}
