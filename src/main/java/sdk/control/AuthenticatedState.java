/*
 * Singleton state value whose instances are all equal by type, with a fixed hash and the text
 * "Authenticated".
 */
package sdk.control;

public final class AuthenticatedState extends core.AppConfig
{
	public static final AuthenticatedState INSTANCE = new AuthenticatedState();

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof AuthenticatedState)) return false;
		return true;
	}

	public int hashCode()
	{
		return 329754537;
	}

	public String toString()
	{
		return "Authenticated";
	}
}
