/*
 * Singleton state value whose instances are all equal by type, with a fixed hash and the text
 * "Uninitialized".
 */
package sdk.control;

public final class UninitializedState extends core.AppConfig
{
	public static final UninitializedState INSTANCE = new UninitializedState();

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof UninitializedState)) return false;
		return true;
	}
	public int hashCode()
	{
		return 1094558229;
	}
	public String toString()
	{
		return "Uninitialized";
	}
}
