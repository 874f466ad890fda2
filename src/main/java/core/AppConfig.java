package core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the public states in sdk.control; Dart gets their toString(). Also holds the status
 * flags that the SDK sets while it runs and that resetFlags clears.
 */
public abstract class AppConfig
{
	/**
	 * Concurrent so that flags can be set from several threads; a null name throws, as
	 * ConcurrentHashMap takes no null keys.
	 */
	public static final Map<String, Boolean> status = new ConcurrentHashMap<>();

	public static void setStatus(String name, boolean value)
	{
		status.put(name, value);
	}

	public static void resetFlags()
	{
		status.clear();
	}
}
