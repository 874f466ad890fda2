/*
 * Immutable snapshot of one device's identity, platform, network and CPU/memory readings, with
 * value-based equality, hashing and a readable dump. Equality, hashing and toString all walk the
 * fields in declaration order, and hashing and toString also insert a fixed app version right
 * after publicIpType. No field holds that version. Values are stored exactly as passed, and
 * nothing derives or normalises them.
 */
package app.device;

import hashing.HashCodes;
import java.util.Date;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import unnamed.DataClassSupport;

public final class Device {

    public final String deviceId;

    public final String devicePlatform;

    public final String platformVersion;
    public final String deviceType;
    public final String hostname;
    public final String publicIp;
    public final String publicIpType;
    public final Date lastUpdatedAt;
    public final long availableRAM;
    public final long totalRAM;
    public final String cpuArch;
    public final int cpuCores;
    public final double cpuUsage;
    public final List cpuFeatures;
    public final int threadsCount;
    public final String activeNetwork;
    public final boolean connectedToVPN;
    public final String fingerprint;

    public Device(String deviceId, String devicePlatform, 
                  String platformVersion, String deviceType, String hostname, String publicIp, 
                  String publicIpType, Date lastUpdatedAt, long availableRAM, long totalRAM, String cpuArch, int cpuCores, 
                  double cpuUsage, List cpuFeatures, int threadsCount, String activeNetwork, boolean connectedToVPN, 
                  String fingerprint) {
        // Only these seven strings are checked. deviceType, hostname, lastUpdatedAt, cpuArch and
        // cpuFeatures get no check here. hashCode calls lastUpdatedAt.hashCode() and
        // cpuFeatures.hashCode() directly, so callers must still pass non-null values for those
        // two.
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(devicePlatform, "devicePlatform");
        Intrinsics.checkNotNullParameter(platformVersion, "platformVersion");
        Intrinsics.checkNotNullParameter(publicIp, "publicIp");
        Intrinsics.checkNotNullParameter(publicIpType, "publicIpType");
        Intrinsics.checkNotNullParameter(activeNetwork, "activeNetwork");
        Intrinsics.checkNotNullParameter(fingerprint, "fingerprint");
        this.deviceId = deviceId;
        this.devicePlatform = devicePlatform;
        this.platformVersion = platformVersion;
        this.deviceType = deviceType;
        this.hostname = hostname;
        this.publicIp = publicIp;
        this.publicIpType = publicIpType;
        this.lastUpdatedAt = lastUpdatedAt;
        this.availableRAM = availableRAM;
        this.totalRAM = totalRAM;
        this.cpuArch = cpuArch;
        this.cpuCores = cpuCores;
        this.cpuUsage = cpuUsage;
        this.cpuFeatures = cpuFeatures;
        this.threadsCount = threadsCount;
        this.activeNetwork = activeNetwork;
        this.connectedToVPN = connectedToVPN;
        this.fingerprint = fingerprint;
    }

    @Override
    public final boolean equals(Object obj) {
        // An identical reference returns true at once. Any other object must be a Device whose
        // fields all match.
        if (this != obj) {
            if (obj instanceof Device) {
                Device device = (Device) obj;
                // lastUpdatedAt and cpuFeatures are compared with equals on this side, so they need
                // a non-null value here.
                return Intrinsics.areEqual(this.deviceId, device.deviceId) && 
                       Intrinsics.areEqual(this.devicePlatform, device.devicePlatform) && 
                       Intrinsics.areEqual(this.platformVersion, device.platformVersion) && 
                       Intrinsics.areEqual(this.deviceType, device.deviceType) && 
                       Intrinsics.areEqual(this.hostname, device.hostname) && 
                       Intrinsics.areEqual(this.publicIp, device.publicIp) && 
                       Intrinsics.areEqual(this.publicIpType, device.publicIpType) && 
                       this.lastUpdatedAt.equals(device.lastUpdatedAt) && 
                       this.availableRAM == device.availableRAM && 
                       this.totalRAM == device.totalRAM && 
                       Intrinsics.areEqual(this.cpuArch, device.cpuArch) && 
                       this.cpuCores == device.cpuCores && 
                       Double.compare(this.cpuUsage, device.cpuUsage) == 0 && 
                       this.cpuFeatures.equals(device.cpuFeatures) && 
                       this.threadsCount == device.threadsCount && 
                       Intrinsics.areEqual(this.activeNetwork, device.activeNetwork) && 
                       this.connectedToVPN == device.connectedToVPN && 
                       Intrinsics.areEqual(this.fingerprint, device.fingerprint);
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in declaration order, multiplying the running value by 31 between steps.
     * The fixed version constant is added after publicIpType, the same spot where toString prints
     * appVersion. Any field added to equals must be added here in a consistent place, or equal
     * objects could hash differently.
     */
    @Override
    public final int hashCode() {
        // 46679167 is "1.9.1".hashCode(), the fixed app version
        int result = (HashCodes.addHash(HashCodes.addHash(DataClassSupport.addHash(DataClassSupport.addHash(
                HashCodes.addHash(HashCodes.addHash(this.deviceId.hashCode() * 31, this.devicePlatform),
                        this.platformVersion), 31, this.deviceType), 31, this.hostname), this.publicIp),
                this.publicIpType) + 46679167) * 31;
        // lastUpdatedAt is dereferenced here with no null guard, unlike the nullable strings that
        // go through the helpers.
        result = (this.lastUpdatedAt.hashCode() + result) * 31;
        result = DataClassSupport.addLongHash(this.availableRAM, result, 31);
        result = DataClassSupport.addHash(DataClassSupport.addLongHash(this.totalRAM, result, 31), 31, this.cpuArch);
        result = (Integer.hashCode(this.cpuCores) + result) * 31;
        // Double.hashCode matches the Double.compare test in equals, so NaN readings hash and
        // compare consistently.
        result = (Double.hashCode(this.cpuUsage) + result) * 31;
        result = (this.cpuFeatures.hashCode() + result) * 31;
        result = HashCodes.addHash((Integer.hashCode(this.threadsCount) + result) * 31, this.activeNetwork);
        result = (Boolean.hashCode(this.connectedToVPN) + result) * 31;
        // The last field is added without a trailing multiply, which ends the chain.
        return this.fingerprint.hashCode() + result;
    }

    @Override
    public final String toString() {
        // appVersion is written as literal text between publicIpType and lastUpdatedAt. Null
        // fields print as "null", because StringBuilder.append accepts null.
        StringBuilder builder = new StringBuilder("Device(deviceId=").append(this.deviceId).append(", devicePlatform=").append(this.devicePlatform).append(", platformVersion=").append(this.platformVersion).append(", deviceType=").append(this.deviceType).append(", hostname=").append(this.hostname).append(", publicIp=").append(this.publicIp).append(", publicIpType=").append(this.publicIpType).append(", appVersion=1.9.1, lastUpdatedAt=").append(this.lastUpdatedAt).append(", availableRAM=").append(this.availableRAM).append(", totalRAM=").append(this.totalRAM).append(", cpuArch=").append(this.cpuArch).append(", cpuCores=").append(this.cpuCores).append(", cpuUsage=").append(this.cpuUsage).append(", cpuFeatures=").append(this.cpuFeatures).append(", threadsCount=").append(this.threadsCount).append(", activeNetwork=").append(this.activeNetwork).append(", connectedToVPN=").append(this.connectedToVPN).append(", fingerprint=");
        builder.append(this.fingerprint).append(")");
        return builder.toString();
    }
}
