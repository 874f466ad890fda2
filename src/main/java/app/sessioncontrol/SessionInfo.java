package app.sessioncontrol;

/**
 * Ids of the current device and session. deviceId is set during setup, sessionId when the
 * WebSocket connects; providerId and deviceInfo name the uploaded log files.
 */
public final class SessionInfo
{
	/**
	 * Null until set; volatile because it is written and read on different threads.
	 */
	public static volatile String deviceId;
	public static volatile String sessionId;
	public static volatile String providerId;
	public static volatile String deviceInfo;
}
