/*
 * Holds an event name and a parameter map, stored as passed, with equals, hashCode and toString
 * all built from both fields. A later change to the map changes hashCode, so a mutated event can
 * be lost in a hash set.
 */
package analytics;

import a.a_2;

import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class AnalyticsEvent {
    public final String name;
    public final Map parameters;

    public AnalyticsEvent(String name, Map parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    @Override
    public final boolean equals(Object o) {
        // Any object that is not an AnalyticsEvent, including null, is unequal before any field is
        // read.
        if (!(o instanceof AnalyticsEvent)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        // Equality and hashCode both go through CollectionsKt.listOf(name, parameters), so change them together
        // to keep equal events hashing alike.
        return a_2.h(CollectionsKt.listOf(this.name, this.parameters), CollectionsKt.listOf(((AnalyticsEvent)o).name, ((AnalyticsEvent)o).parameters));
    }

    @Override
    public final int hashCode() {
        return CollectionsKt.listOf(this.name, this.parameters).hashCode();
    }

    @Override
    public final String toString() {
        return "AnalyticsEvent(name=" + this.name + ", parameters=" + this.parameters + ")";
    }
}
