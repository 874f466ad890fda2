package config;

import sdk.control.SdkBootstrap;

/**
 * The one SdkBootstrap of the process, built on first use.
 */
public final class SdkProvider
{
	public static SdkBootstrap get()
	{
		// The cast is needed because getValue returns Object; the instance is built on the first
		// call and then reused.
		return (SdkBootstrap) SdkBootstrap.instance.getValue();
	}
}
