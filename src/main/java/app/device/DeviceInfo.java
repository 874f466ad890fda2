/*
 * Pairs a Device with its Location and gives the pair value equality built from both parts.
 */
package app.device;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfo {

    public final Device device;

    public final Location location;

    public DeviceInfo(Device device, Location location) {
        // Neither argument is checked here. hashCode and toString use them as given.
        this.device = device;
        this.location = location;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo deviceInfo = (DeviceInfo) obj;
        return Intrinsics.areEqual(this.device, deviceInfo.device) && 
               Intrinsics.areEqual(this.location, deviceInfo.location);
    }

    @Override
    public final int hashCode() {
        // Equals device.hashCode() * 31 + location.hashCode(). It dereferences both, so both must
        // be non-null.
        return this.location.hashCode() + (this.device.hashCode() * 31);
    }

    @Override
    public final String toString() {
        Device device = this.device;
        Location location = this.location;
        StringBuilder sb = new StringBuilder("DeviceInfo(device=");
        sb.append(device);
        sb.append(", location=");
        sb.append(location);
        sb.append(")");
        return sb.toString();
    }
}
