package reporting;

/**
 * Set once Bugsnag.start has returned; every Bugsnag call checks it first.
 */
public final class BugsnagState
{
	/**
	 * Volatile, so a start on one thread is seen by reporters on other threads.
	 */
	public static volatile boolean started;
}
