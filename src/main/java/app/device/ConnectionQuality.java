/*
 * Five connection quality levels, listed from GREAT down to VERY_POOR.
 */
package app.device;

public enum ConnectionQuality {
    GREAT,
    GOOD,
    AVERAGE,
    POOR,
    VERY_POOR
}
