package app.log;

public interface ExtendedOptions extends LogOptions2 {
    /**
     * Error and warning counts, as boxed integers.
     */
    ErrorCounts counts();

    interface ErrorCounts {
        Integer count();
        Integer warningCount();
        Integer getError();
    }


}
