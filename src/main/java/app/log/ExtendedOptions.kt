package app.log

interface ExtendedOptions : LogLevels {
    /**
     * The levels the app's own log calls use, as boxed integers.
     */
    val appLevels: AppLevels

    interface AppLevels {
        val logLevel: Int?
        val failureLevel: Int?
        val error: Int?
    }


}
