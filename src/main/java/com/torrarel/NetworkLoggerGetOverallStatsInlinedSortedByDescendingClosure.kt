package com.torrarel

// Orders pairs by their count (second value) from highest to lowest
class NetworkLoggerGetOverallStatsInlinedSortedByDescendingClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as Pair<*, *>).second as Int?, (a as Pair<*, *>).second as Int?)
    }
}
