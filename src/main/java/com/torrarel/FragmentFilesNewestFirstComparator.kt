/*
 * Sorts fragment file entries newest first by comparing lastModified with the arguments swapped, b
 * before a.
 */
package com.torrarel

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class FragmentFilesNewestFirstComparator : Comparator<FragmentFileInfo> {
    override fun compare(a: FragmentFileInfo, b: FragmentFileInfo): Int {
        return compareValues(b.lastModified, a.lastModified)
    }
}
