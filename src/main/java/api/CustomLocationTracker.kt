package api

/**
 * Hosts implement onLocationChanged through this public name.
 */
typealias CustomLocationTracker = app.sessioncontrol.LocationTracker
