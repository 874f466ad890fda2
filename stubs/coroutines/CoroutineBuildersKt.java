package coroutines;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;

/** Replacement for kotlinx.coroutines' launch and CoroutineScope under the names WakeLockManager calls. */
public final class CoroutineBuildersKt extends CoroutineBuilders
{
	public static CoroutineScope createScope(CoroutineContext context)
	{
		return scopeOf(context);
	}
}
