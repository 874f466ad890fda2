/*
 * Starts the SDK. start prepares the SdkController, sets up error reporting and a file log, and
 * launches coroutines on the IO dispatcher. It then runs one of two setups, depending on which
 * credentials are present, and registers a process lifecycle observer. A client secret selects the
 * default endpoint; otherwise an access token, with an optional refresh token and token URL,
 * selects the custom endpoint. Any Exception thrown during start is caught there and reported, so
 * it does not reach the caller.
 */
package sdk.control;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.bugsnag.android.BreadcrumbType;

import java.io.File;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.sessioncontrol.SdkController;

import bridge.LocationStreamHandler;

import core.AppConfig;

import factory.LazyFactory;

import listeners.StateListener;

import observer.AppLifecycleObserver;

import util.CoroutineUtilsKt;

import unnamed.MapBuilders;

import util.DebugFlags;

import reporting.BugsnagState;

import app.logging.SocketCoroutine;

public final class SdkBootstrap
{
	public static final Lazy instance;
	static
	{
		instance = LazyKt.lazy(new LazyFactory(4));
	}

	public static void setLocationListener(LocationStreamHandler locationListener)
	{
		// Each call wraps the handler in a new LocationForwarder. A null handler gives a forwarder
		// that drops every update.
		SdkController.getInstance().setLocationTracker(new LocationForwarder(locationListener,0));
	}

	/**
	 * context and clientId have no mask bit and are always used as given.
	 */
	public static void start(SdkBootstrap bootstrap,
							 Context context,
							 boolean backgroundStart,
							 String clientId,
							 String clientSecret,
							 String accessToken,
							 String refreshToken,
							 String tokenUrl,
							 int defaultsMask
	)
	{
		// Each set bit in defaultsMask marks an argument left at its default of null.
		String secret = (defaultsMask & 0x20) != 0 ? null : clientSecret;
		// For example, defaultsMask = 0x60 nulls both clientSecret and accessToken, so setup ends in the
		// missing-parameters error and is caught below.
		String token = (defaultsMask & 0x40) != 0 ? null : accessToken;
		// The bits 0x80 and 0x100 null refreshToken and tokenUrl. Both values are only passed on
		// in the access-token path.
		String refresh = (defaultsMask & 0x80) != 0 ? null : refreshToken;
		String endpoint = (defaultsMask & 0x100) != 0 ? null : tokenUrl;
		try
		{
			SdkController sessionController = SdkController.getInstance();
			// prepare runs before error reporting and the log file are set up, and before any
			// coroutine is launched.
			sessionController.prepare();
			SdkController.initErrorReporting(context);

			// Log output goes to m_log.txt inside the app's files directory.
			CoroutineUtilsKt.fileLogger().setLogFile(new File(context.getFilesDir(), "m_log.txt"));

			CoroutineDispatcher io = Dispatchers.getIO();
			// Launched before either setup, so it runs concurrently with the rest of start. It
			// receives the backgroundStart flag.
			BuildersKt.launch(CoroutineScopeKt.CoroutineScope(io), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AutoStartSuspend(backgroundStart,null));

			// A non-null secret wins even when a token is also given. The token, refresh token and
			// URL are then ignored.
			if (secret != null)
			{
				BuildersKt.launch(CoroutineScopeKt.CoroutineScope(io), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ClientSecretAuthSuspend(2,null));
				sessionController = SdkController.getInstance();
				sessionController.setupWithDefaultEndpoint(context,clientId,secret,new StateListener(19), new LocationForwarder(null,5));
			}
			else
			{
				// The access token path needs token. Without it, setup throws.
				if (token == null)
				{
					// This exception is caught by the catch block below, so the caller only sees
					// its effects through logging and reporting.
					throw new IllegalArgumentException("Missing required authentication parameters.");
				}
				else
				{
					BuildersKt.launch(CoroutineScopeKt.CoroutineScope(io), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AccessTokenAuthSuspend(2,null));
					sessionController = SdkController.getInstance();
					LocationForwarder locationAdapter = new LocationForwarder(null, 1);
					// endpoint and refresh may be null here, because only token is checked.
					sessionController.setupWithCustomEndpoint(context, clientId, endpoint, token, refresh, new StateListener(20, false),locationAdapter);
				}
			}

			// Added only after a setup returns normally. An earlier exception skips both this and
			// the background mode.
			ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
			if (backgroundStart)
			{
				// With backgroundStart, the controller's default run mode and network mode are
				// applied at once.
				applyServiceMode(SdkController.defaultRunMode, SdkController.defaultNetworkMode);
			}
		}
		catch (Exception exception)
		{
			// The failure is handed to a SocketCoroutine launched on the IO dispatcher, whatever
			// the Bugsnag flags are.
			BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SocketCoroutine("Error on SDK setup", exception, null, 1));

			// Bugsnag gets a breadcrumb and the exception only if error reporting is enabled and
			// Bugsnag has started.
			if (DebugFlags.errorReportingEnabled && BugsnagState.started)
			{
				com.bugsnag.android.Bugsnag.leaveBreadcrumb("Exception", MapBuilders.mapOf("message", "Error on SDK setup"), BreadcrumbType.LOG);
				com.bugsnag.android.Bugsnag.notify(exception);
			}
		}
	}

	public static void applyServiceMode(ServiceMode mode, NetworkMode networks)
	{
		// Returns at once. The mode change itself happens in a coroutine on the IO dispatcher.
		BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartSdkSuspend(mode,networks,null));
	}
}
