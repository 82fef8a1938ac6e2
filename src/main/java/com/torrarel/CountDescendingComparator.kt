package com.torrarel

// Orders pairs by their count (second value) from highest to lowest
class CountDescendingComparator : Comparator<Pair<String, Int>> {
    /**
     * Comparing b before a gives descending counts. Ties keep their input order under a stable
     * sort.
     */
    override fun compare(a: Pair<String, Int>, b: Pair<String, Int>): Int =
        compareValues(b.second, a.second)
}
