/*
 * Singleton state value: equal to any PausedState, with a constant hash and the text "Paused".
 */
package sdk.control;

public final class PausedState extends core.AppConfig
{
	public static final PausedState INSTANCE = new PausedState();

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof PausedState)) return false;
		return true;
	}

	public int hashCode()
	{
		return -1114293516;
	}

	public String toString()
	{
		return "Paused";
	}
}
