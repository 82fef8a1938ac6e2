package com.torrarel

class NetworkMonitorCreateSessionSummaryInlinedSortedByDescendingClosure : Comparator<Pair<String, Int>> {
    override fun compare(a: Pair<String, Int>, b: Pair<String, Int>): Int =
        compareValues(b.second, a.second)
}
