/*
 * Two network choices, passed together with a ServiceMode to SdkBootstrap.applyServiceMode.
 */
package sdk.control;

public enum NetworkMode
{
	ONLY_UNMETERED_NETWORKS,
	ALL_NETWORKS;

	NetworkMode() {}
}
