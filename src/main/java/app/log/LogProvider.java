package app.log;

/**
 * Anything that can hand out a SoftLog.
 */
public interface LogProvider {

    SoftLog getLog();

}
