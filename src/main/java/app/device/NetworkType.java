/*
 * Five network connection kinds: WIFI, ETHERNET, CELLULAR, NONE and OTHER.
 */
package app.device;

public enum NetworkType {
    WIFI,
    ETHERNET,
    CELLULAR,
    NONE,
    OTHER
}
