package tracking

/**
 * Only an alias; the tracker itself is app.sessioncontrol.LocationTracker.
 */
typealias DefaultLocationTracker = app.sessioncontrol.LocationTracker
