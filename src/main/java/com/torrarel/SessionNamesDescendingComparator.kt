package com.torrarel

// Orders session names from highest to lowest
class SessionNamesDescendingComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        // The swapped arguments give reverse String order, e.g. "b" before "a". The comparison is
        // case-sensitive.
        return compareValues(b, a)
    }
}
