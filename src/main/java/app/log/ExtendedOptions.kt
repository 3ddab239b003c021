package app.log

interface ExtendedOptions : LogLevels {
    /**
     * Error and warning counts, as boxed integers.
     */
    val counts: ErrorCounts

    interface ErrorCounts {
        val count: Int?
        val warningCount: Int?
        val error: Int?
    }


}
