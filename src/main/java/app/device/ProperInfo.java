/*
 * Immutable, flattened report of device, location and user data, with lastUpdatedAt already in
 * string form, serialised to a JSON string by toJson. Besides the stored fields, three constants
 * are emitted: appVersion, plus port25Enabled and socksEnabled, both always false. equals,
 * hashCode and toString treat these as part of the value. Two stored fields are renamed in the
 * JSON output, so its keys do not all match the field names. Nothing here reads JSON back.
 */
package app.device;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import hashing.HashCodes;
import kotlin.jvm.internal.Intrinsics;
import unnamed.DataClassSupport;

public final class ProperInfo {
    public final String countryCode;
    public final String connectionQuality;
    public final String hostname;
    public final String deviceType;
    public final String devicePlatform;
    public final String platformVersion;
    public final String userId;
    public final String publicIp;
    public final String publicIpType;
    public final long availableRAM;
    public final long totalRAM;
    public final int cpuCores;
    public final List cpuFeatures;
    public final int threadsCount;
    public final String activeNetwork;
    public final boolean connectedToVPN;
    public final String lastUpdatedAt;
    public final String cpuArch;
    public final String city;
    public final double cpuUsage;
    public final String fingerprint;

    public ProperInfo(String countryCode, String connectionQuality, String hostname, String deviceType, String devicePlatform, String platformVersion, String userId, String publicIp, String publicIpType, long availableRAM, long totalRAM, int cpuCores, List cpuFeatures, int threadsCount, String activeNetwork, boolean connectedToVPN, String lastUpdatedAt, String cpuArch, String city, double cpuUsage, String fingerprint) {
        // Ten strings are required. hostname, deviceType, lastUpdatedAt and cpuArch may be null.
        // cpuFeatures is unchecked, but equals and hashCode dereference it, so it must be
        // non-null.
        Intrinsics.checkNotNullParameter(countryCode, "countryCode");
        Intrinsics.checkNotNullParameter(connectionQuality, "connectionQuality");
        Intrinsics.checkNotNullParameter(devicePlatform, "devicePlatform");
        Intrinsics.checkNotNullParameter(platformVersion, "platformVersion");
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(publicIp, "publicIp");
        Intrinsics.checkNotNullParameter(publicIpType, "publicIpType");
        Intrinsics.checkNotNullParameter(activeNetwork, "activeNetwork");
        Intrinsics.checkNotNullParameter(city, "city");
        Intrinsics.checkNotNullParameter(fingerprint, "fingerprint");
        this.countryCode = countryCode;
        this.connectionQuality = connectionQuality;
        this.hostname = hostname;
        this.deviceType = deviceType;
        this.devicePlatform = devicePlatform;
        this.platformVersion = platformVersion;
        this.userId = userId;
        this.publicIp = publicIp;
        this.publicIpType = publicIpType;
        this.availableRAM = availableRAM;
        this.totalRAM = totalRAM;
        this.cpuCores = cpuCores;
        this.cpuFeatures = cpuFeatures;
        this.threadsCount = threadsCount;
        this.activeNetwork = activeNetwork;
        this.connectedToVPN = connectedToVPN;
        this.lastUpdatedAt = lastUpdatedAt;
        this.cpuArch = cpuArch;
        this.city = city;
        this.cpuUsage = cpuUsage;
        this.fingerprint = fingerprint;
    }

    /**
     * Builds a fresh JSONObject on each call and returns its compact text. With org.json, put with
     * a null value removes the key, so a null hostname, deviceType, lastUpdatedAt or cpuArch
     * leaves that key out rather than writing null. The declared JSONException can come from
     * put(double) when cpuUsage is NaN or infinite.
     */
    public final String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("countryCode", this.countryCode);
        json.put("connectionQuality", this.connectionQuality);
        json.put("hostname", this.hostname);
        json.put("deviceType", this.deviceType);
        json.put("devicePlatform", this.devicePlatform);
        json.put("platformVersion", this.platformVersion);
        // The version is a literal here, not a field, so every instance reports the same value.
        json.put("appVersion", "1.9.1");
        json.put("userId", this.userId);
        json.put("publicIp", this.publicIp);
        json.put("publicIpType", this.publicIpType);
        json.put("availableRAM", this.availableRAM);
        json.put("totalRAM", this.totalRAM);
        json.put("cpuCores", this.cpuCores);
        // Joins the features with "," and no prefix or suffix. A limit of -1 means no truncation,
        // so "..." is never used. For example ["neon","aes"] gives "neon,aes", and an empty list
        // gives "".
        json.put("cpuFeatures", CollectionsKt.joinToString(this.cpuFeatures, ",", "", "", -1, "...", null));
        // The JSON key is activeThreadsCount, not threadsCount.
        json.put("activeThreadsCount", this.threadsCount);
        // activeNetwork is emitted under the key connectionType.
        json.put("connectionType", this.activeNetwork);
        json.put("connectedToVPN", this.connectedToVPN);
        json.put("lastUpdatedAt", this.lastUpdatedAt);
        // These two flags are fixed false. hashCode and toString include the same constants, so
        // the value stays consistent.
        json.put("port25Enabled", false);
        json.put("socksEnabled", false);
        json.put("cpuArch", this.cpuArch);
        json.put("city", this.city);
        json.put("cpuUsage", this.cpuUsage);
        json.put("fingerprint", this.fingerprint);
        String text = json.toString();
        // Asserts that JSONObject.toString returned a non-null string before it is handed back.
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        return text;
    }

    @Override
    public final boolean equals(Object obj) {
        // An identical reference returns true. Otherwise every stored field must match, with
        // cpuUsage compared through Double.compare, so NaN equals NaN while 0.0 and -0.0 differ.
        // The constant JSON fields are the same for every instance, so they need no comparison.
        if (this != obj) {
            if (obj instanceof ProperInfo) {
                ProperInfo properInfo = (ProperInfo) obj;
                return Intrinsics.areEqual(this.countryCode, properInfo.countryCode) && Intrinsics.areEqual(this.connectionQuality, properInfo.connectionQuality) && Intrinsics.areEqual(this.hostname, properInfo.hostname) && Intrinsics.areEqual(this.deviceType, properInfo.deviceType) && Intrinsics.areEqual(this.devicePlatform, properInfo.devicePlatform) && Intrinsics.areEqual(this.platformVersion, properInfo.platformVersion) && Intrinsics.areEqual(this.userId, properInfo.userId) && Intrinsics.areEqual(this.publicIp, properInfo.publicIp) && Intrinsics.areEqual(this.publicIpType, properInfo.publicIpType) && this.availableRAM == properInfo.availableRAM && this.totalRAM == properInfo.totalRAM && this.cpuCores == properInfo.cpuCores && this.cpuFeatures.equals(properInfo.cpuFeatures) && this.threadsCount == properInfo.threadsCount && Intrinsics.areEqual(this.activeNetwork, properInfo.activeNetwork) && this.connectedToVPN == properInfo.connectedToVPN && Intrinsics.areEqual(this.lastUpdatedAt, properInfo.lastUpdatedAt) && Intrinsics.areEqual(this.cpuArch, properInfo.cpuArch) && Intrinsics.areEqual(this.city, properInfo.city) && Double.compare(this.cpuUsage, properInfo.cpuUsage) == 0 && Intrinsics.areEqual(this.fingerprint, properInfo.fingerprint);
            }
            return false;
        }
        return true;
    }

    /**
     * Folds fields in toString order, multiplying by 31 between steps. The version constant sits
     * after platformVersion, matching appVersion's position in the printed form.
     */
    @Override
    public final int hashCode() {
        // 46679167 is "1.9.1".hashCode(), the fixed app version
        int result = HashCodes.addHash(HashCodes.addHash(HashCodes.addHash((HashCodes.addHash(HashCodes.addHash(
                DataClassSupport.addHash(DataClassSupport.addHash(HashCodes.addHash(this.countryCode.hashCode() * 31,
                        this.connectionQuality), 31, this.hostname), 31, this.deviceType), this.devicePlatform),
                this.platformVersion) + 46679167) * 31, this.userId), this.publicIp), this.publicIpType);
        // The two RAM longs go through the long-hash helper rather than being truncated to int
        // here.
        result = DataClassSupport.addLongHash(this.availableRAM, result, 31);
        result = DataClassSupport.addLongHash(this.totalRAM, result, 31);
        result = (Integer.hashCode(this.cpuCores) + result) * 31;
        result = (this.cpuFeatures.hashCode() + result) * 31;
        result = HashCodes.addHash((Integer.hashCode(this.threadsCount) + result) * 31, this.activeNetwork);
        // connectedToVPN and then the nullable lastUpdatedAt are folded here, before the two
        // constant flags.
        result = DataClassSupport.addHash((Boolean.hashCode(this.connectedToVPN) + result) * 31, 31, this.lastUpdatedAt);
        // port25Enabled and socksEnabled are always false
        result = (Boolean.hashCode(false) + result) * 31;
        // The second constant false flag goes in first, then the nullable cpuArch and then city.
        result = HashCodes.addHash(DataClassSupport.addHash((Boolean.hashCode(false) + result) * 31, 31, this.cpuArch), this.city);
        result = (Double.hashCode(this.cpuUsage) + result) * 31;
        // Adding the fingerprint hash with no trailing multiply ends the chain.
        return this.fingerprint.hashCode() + result;
    }

    @Override
    public final String toString() {
        // Prints the stored fields plus appVersion, port25Enabled and socksEnabled as literal
        // text, in the same order hashCode folds them. Null fields print as "null".
        StringBuilder builder = new StringBuilder("ProperInfo(countryCode=").append(this.countryCode).append(", connectionQuality=").append(this.connectionQuality).append(", hostname=").append(this.hostname).append(", deviceType=").append(this.deviceType).append(", devicePlatform=").append(this.devicePlatform).append(", platformVersion=").append(this.platformVersion).append(", appVersion=1.9.1, userId=").append(this.userId).append(", publicIp=").append(this.publicIp).append(", publicIpType=").append(this.publicIpType).append(", availableRAM=").append(this.availableRAM).append(", totalRAM=").append(this.totalRAM).append(", cpuCores=").append(this.cpuCores).append(", cpuFeatures=").append(this.cpuFeatures).append(", threadsCount=").append(this.threadsCount).append(", activeNetwork=").append(this.activeNetwork).append(", connectedToVPN=").append(this.connectedToVPN).append(", lastUpdatedAt=").append(this.lastUpdatedAt).append(", port25Enabled=false, socksEnabled=false, cpuArch=").append(this.cpuArch).append(", city=").append(this.city).append(", cpuUsage=").append(this.cpuUsage).append(", fingerprint=");
        builder.append(this.fingerprint).append(")");
        return builder.toString();
    }
}
