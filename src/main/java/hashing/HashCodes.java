package hashing;

/**
 * One step of a data class hashCode.
 */
public final class HashCodes
{
	public static int addHash(int result, Object value)
	{
		// The value must not be null. Example: result 1 and hash 2 give (1 + 2) * 31 = 93.
		return (result + value.hashCode()) * 31;
	}
}
