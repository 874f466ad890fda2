package factory;

import kotlin.jvm.functions.Function0;

import sdk.control.SdkBootstrap;

/**
 * Builds the SdkBootstrap behind SdkBootstrap.instance (kind 4).
 */
public final class LazyFactory implements Function0
{
	public final int kind;

	public LazyFactory(int kind)
	{
		this.kind = kind;
	}

	@Override
	public final Object invoke()
	{
		// Each call builds a new SdkBootstrap; keeping just one rests on the caller.
		return new SdkBootstrap();
	}
}
