/*
 * Adapts LocationTracker callbacks to a LocationStreamHandler. Each new location is forwarded when
 * a handler is set and dropped when the handler is null.
 */
package sdk.control;

import app.sessioncontrol.LocationTracker;

import bridge.LocationStreamHandler;

public final class LocationForwarder implements LocationTracker
{
	public final int type;
	public final LocationStreamHandler listener;

	public LocationForwarder(LocationStreamHandler listener, int type)
	{
		this.type = type;
		this.listener = listener;
	}

	@Override
	public final void onLocationChanged(String newLocation)
	{
		// Both branches do the same thing, so type does not change the behaviour. SdkBootstrap
		// creates forwarders with types 0, 1 and 5.
		switch(type)
		{
			case 0:
			{
				LocationStreamHandler listener = this.listener;
				if (listener != null)
				{
					listener.sendLocation(newLocation);
				}
			}
			break;
			default:
			{
				LocationStreamHandler listener = this.listener;
				if (listener != null)
				{
					listener.sendLocation(newLocation);
				}
			}
		}
	}
}
