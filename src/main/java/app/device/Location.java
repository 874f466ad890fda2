/*
 * Immutable country, city and connection-quality triple with value equality, hashing and a
 * readable form. connectionQuality is a free-form string rather than a ConnectionQuality constant,
 * so any text is accepted and compared as text.
 */
package app.device;

import hashing.HashCodes;
import kotlin.jvm.internal.Intrinsics;
import unnamed.DataClassSupport;

public final class Location {

    public final String countryCode;

    public final String city;

    public final String connectionQuality;

    public Location(String countryCode, String city, String connectionQuality) {
        // All three fields are required. Empty strings pass these checks.
        Intrinsics.checkNotNullParameter(countryCode, "countryCode");
        Intrinsics.checkNotNullParameter(city, "city");
        Intrinsics.checkNotNullParameter(connectionQuality, "connectionQuality");
        this.countryCode = countryCode;
        this.city = city;
        this.connectionQuality = connectionQuality;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Location)) {
            return false;
        }
        Location location = (Location) obj;
        // Fields are compared in the same order they are hashed and printed.
        return Intrinsics.areEqual(this.countryCode, location.countryCode) && 
               Intrinsics.areEqual(this.city, location.city) && 
               Intrinsics.areEqual(this.connectionQuality, location.connectionQuality);
    }

    @Override
    public final int hashCode() {
        // The countryCode hash is multiplied by 31 and city is combined through the helper.
        // connectionQuality's hash is added last with no further multiply.
        return this.connectionQuality.hashCode() + HashCodes.addHash(this.countryCode.hashCode() * 31, this.city);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Location(countryCode=").append(this.countryCode).append(", city=").append(this.city).append(", connectionQuality=");
        // The helper gets the builder, the last value and the closing ")" to finish the text.
        return DataClassSupport.appendAndBuild(builder, this.connectionQuality, ")");
    }
}
