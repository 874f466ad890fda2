package L4;

import kotlinx.coroutines.CoroutineDispatcher;

/** Replacement for an R8-renamed kotlinx.coroutines dispatcher class, as SdkBootstrap uses it: holds the dispatcher. */
public class e_2
{
	public final CoroutineDispatcher dispatcher;

	public e_2(CoroutineDispatcher dispatcher)
	{
		this.dispatcher = dispatcher;
	}
}
