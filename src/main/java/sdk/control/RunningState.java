/*
 * Singleton state value: equal to any RunningState, with a constant hash and the text "Running".
 */
package sdk.control;

public final class RunningState extends core.AppConfig
{
	public static final RunningState INSTANCE = new RunningState();

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof RunningState)) return false;
		return true;
	}

	public int hashCode()
	{
		return -2137346887;
	}

	public String toString()
	{
		return "Running";
	}
}
