package unnamed;

/**
 * Steps of data class hashCode and toString.
 */
public final class DataClassSupport
{
	public static int addHash(int result, int multiplier, Object value)
	{
		// A null value adds 0. Example: result 5, multiplier 31 and a null value give 155.
		return (result + (value != null ? value.hashCode() : 0)) * multiplier;
	}

	public static int addLongHash(long value, int result, int multiplier)
	{
		// Long.hashCode folds the high and low 32 bits together by XOR.
		return (Long.hashCode(value) + result) * multiplier;
	}

	public static String appendAndBuild(StringBuilder builder, String value, String tail)
	{
		return builder.append(value).append(tail).toString();
	}
}
