/*
 * Singleton state value: equality is by type alone, the hash is constant, and toString gives
 * "Authenticating".
 */
package sdk.control;

public final class AuthenticatingState extends core.AppConfig
{
	public static final AuthenticatingState INSTANCE = new AuthenticatingState();

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof AuthenticatingState)) return false;
		return true;
	}

	public int hashCode()
	{
		return 1632460312;
	}

	public String toString()
	{
		return "Authenticating";
	}
}
