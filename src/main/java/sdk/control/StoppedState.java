/*
 * Singleton state value: equal to any StoppedState, with a constant hash and the text "Stopped".
 */
package sdk.control;

public final class StoppedState extends core.AppConfig
{
	public static final StoppedState INSTANCE = new StoppedState();

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof StoppedState)) return false;
		return true;
	}

	public int hashCode()
	{
		return -1277482809;
	}

	public String toString()
	{
		return "Stopped";
	}
}
