/*
 * Singleton state value: equal to any ConnectingState, with a fixed hash and the text
 * "Connecting".
 */
package sdk.control;

public final class ConnectingState extends core.AppConfig
{
	public static final ConnectingState INSTANCE = new ConnectingState();

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof ConnectingState)) return false;
		return true;
	}

	public int hashCode()
	{
		return -27603586;
	}

	public String toString()
	{
		return "Connecting";
	}
}
