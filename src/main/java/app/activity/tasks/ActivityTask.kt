package app.activity.tasks

/**
 * The state a request's header reports for the task it answers.
 */
enum class ActivityTask {
    FAILED,
    ACK,
    SUCCEEDED,
}
