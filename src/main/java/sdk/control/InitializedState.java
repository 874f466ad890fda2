/*
 * Singleton state value: equal to any InitializedState, with a constant hash and the text
 * "Initialized".
 */
package sdk.control;

public final class InitializedState extends core.AppConfig
{
	public static final InitializedState INSTANCE = new InitializedState();

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof InitializedState)) return false;
		return true;
	}

	public int hashCode()
	{
		return -1346293554;
	}

	public String toString()
	{
		return "Initialized";
	}
}
