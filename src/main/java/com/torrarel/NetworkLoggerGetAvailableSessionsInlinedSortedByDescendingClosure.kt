package com.torrarel

// Orders session names from highest to lowest
class NetworkLoggerGetAvailableSessionsInlinedSortedByDescendingClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(b as String?, a as String?)
    }
}
