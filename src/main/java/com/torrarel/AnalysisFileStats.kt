package com.torrarel

// Статистика файлов
data class AnalysisFileStats(
    val fileName: String,
    val totalSessions: Int,
    val totalRequests: Int,
    val uniqueDomains: Int,
    val threatsByType: Map<String, Int>,
    val topThreatDomains: List<String>,
    val timeRange: Pair<Long, Long>,
    val averageRequestsPerSession: Double
)
