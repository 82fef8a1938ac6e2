package com.torrarel

// Data class para configurar exportación
data class ExportConfig(
    val format: AnalysisFileFormat,
    val includeMetadata: Boolean = true,
    val includeStatistics: Boolean = true,
    val filterByDateRange: Pair<Long, Long>? = null,
    val filterByThreatType: String? = null,
    val filterByDomain: String? = null
)
