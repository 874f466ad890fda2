package flags

/**
 * Data class: equality and hashCode follow both fields, the nested Connection included.
 */
data class FeatureFlags(val errorReporting: Boolean, val connection: Connection) {

    data class Connection(val allowedToConnect: Boolean)

    companion object {
        /**
         * Used until flags are fetched and when a fetch fails: connecting stays allowed.
         */
        val DEFAULT = FeatureFlags(false, Connection(true))
    }
}
