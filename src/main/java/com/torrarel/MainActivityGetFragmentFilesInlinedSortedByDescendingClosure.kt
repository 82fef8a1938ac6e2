package com.torrarel

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class MainActivityGetFragmentFilesInlinedSortedByDescendingClosure<T> : Comparator<FragmentFileInfo> {
    override fun compare(a: FragmentFileInfo, b: FragmentFileInfo): Int {
        return compareValues(b.lastModified, a.lastModified)
    }
}
