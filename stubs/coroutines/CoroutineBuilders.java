package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Replacement for kotlinx.coroutines' launch and CoroutineScope as the SDK's Java code calls them
 * (R8 left the synthetic launch$default with its mask): hands on to BuildersKt.launch, a null
 * context or start taking Kotlin's default.
 */
public class CoroutineBuilders
{
	public static Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask)
	{
		return BuildersKt.launch(scope, context != null ? context : EmptyCoroutineContext.INSTANCE, start != null ? start : CoroutineStart.DEFAULT, block);
	}

	public static CoroutineScope scopeOf(CoroutineContext context)
	{
		return CoroutineScopeKt.CoroutineScope(context);
	}
}
