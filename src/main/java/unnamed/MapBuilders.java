package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * Outlined map and string building steps.
 */
public final class MapBuilders
{
	public static String h(int value, String tail, StringBuilder builder)
	{
		return builder.append(value).append(tail).toString();
	}

	public static Map mapOf(Object key, Object value)
	{
		return Collections.singletonMap(key, value);
	}
}
