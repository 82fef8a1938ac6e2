package com.torrarel

import kotlin.comparisons.compareValues

// Сортировка файлов анализа по дате создания, новые первыми
class AnalysisFilesNewestFirstComparator : Comparator<AnalysisFileInfo> {
    override fun compare(a: AnalysisFileInfo, b: AnalysisFileInfo): Int {
        // The arguments are swapped to get descending order. Equal times return 0, so the stable
        // sortedWith keeps their listing order.
        return compareValues(b.createdAt, a.createdAt)
    }
}
