package com.torrarel

import kotlin.comparisons.compareValues

// Сортировка файлов анализа по дате создания, новые первыми
class AnalysisFileManagerGetAnalysisFilesInlinedSortedByDescendingClosure<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        return compareValues((b as AnalysisFileInfo).createdAt, (a as AnalysisFileInfo).createdAt)
    }
}
