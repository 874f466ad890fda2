/*
 * Two service run modes, passed together with a NetworkMode to SdkBootstrap.applyServiceMode.
 */
package sdk.control;

public enum ServiceMode
{
	FOREGROUND_ONLY,
	ALWAYS;

	ServiceMode() {}
}
