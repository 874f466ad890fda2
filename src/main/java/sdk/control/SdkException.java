/*
 * Exception carrying an integer code. Code 6 gets an empty stack trace instead of a captured one.
 */
package sdk.control;

public final class SdkException extends Exception
{
	public final int code;

	public SdkException(int code, String message)
	{
		super(message);
		this.code = code;
		// Throwable's constructor filled the trace while code was still 0.
		if (code == 6) fillInStackTrace();
	}

	public SdkException(int code)
	{
		super();
		this.code = code;
		if (code == 6) fillInStackTrace();
	}

	@Override
	public Throwable fillInStackTrace()
	{
		switch (code)
		{
			case 6:
				synchronized (this)
				{
					// An empty array is set instead of capturing frames, so exceptions with code 6
					// carry no trace.
					setStackTrace(new StackTraceElement[0]);
				}
				return this;
			default:
				return super.fillInStackTrace();
		}
	}
}
