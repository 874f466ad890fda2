package E4;

import coroutines.CoroutineBuilders;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/** Replacement for kotlinx.coroutines' R8-renamed launch (m) and CoroutineScope (a), as SdkBootstrap calls them. */
public final class y_2
{
	public static Job m(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask)
	{
		return CoroutineBuilders.launch(scope, context, start, block, mask);
	}

	public static CoroutineScope a(L4.e_2 dispatcher)
	{
		return CoroutineBuilders.scopeOf(dispatcher.dispatcher);
	}
}
