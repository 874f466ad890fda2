package unnamed

private suspend fun logWakeLockRelease(it: Int) {
    // The count passed in is logged unchanged; nothing is released here.
    fileLogger().debug("WakeLock release requested. RefCount: $it")
}
