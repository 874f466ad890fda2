/*
 * Singleton state value: equal to any InitializingState, with a constant hash and the text
 * "Initializing".
 */
package sdk.control;

public final class InitializingState extends core.AppConfig
{
	public static final InitializingState INSTANCE = new InitializingState();

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof InitializingState)) return false;
		return true;
	}

	public int hashCode()
	{
		return 1214577043;
	}

	public String toString()
	{
		return "Initializing";
	}
}
