package com.torrarel

// Периоды сохранения файлов анализа
enum class AnalysisFilePeriod(val displayName: String, val days: Int) {
    DAILY("День", 1),
    WEEKLY("Неделя", 7),
    /**
     * A month counts as a fixed 30 days, not a calendar month.
     */
    MONTHLY("Месяц", 30)
}
