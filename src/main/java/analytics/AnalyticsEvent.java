package analytics;

import a.a_2;
import l4.j_2;

import java.util.Map;

public final class AnalyticsEvent {
    public final String name;
    public final Map parameters;

    public AnalyticsEvent(String name, Map parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof AnalyticsEvent)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        // Equality and hashCode both go through j_2.G(name, parameters), so change them together
        // to keep equal events hashing alike.
        return a_2.h(j_2.G(this.name, this.parameters), j_2.G(((AnalyticsEvent)o).name, ((AnalyticsEvent)o).parameters));
    }

    @Override
    public final int hashCode() {
        return j_2.G(this.name, this.parameters).hashCode();
    }

    @Override
    public final String toString() {
        return "AnalyticsEvent(name=" + this.name + ", parameters=" + this.parameters + ")";
    }
}
