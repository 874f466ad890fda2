package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * Outlined map building step.
 */
public final class MapBuilders
{
	public static Map mapOf(Object key, Object value)
	{
		// The map is immutable and holds one entry; a null key or value is allowed.
		return Collections.singletonMap(key, value);
	}
}
