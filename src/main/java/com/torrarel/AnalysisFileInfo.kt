package com.torrarel

// Информация о файле анализа
data class AnalysisFileInfo(
    val fileName: String,
    val filePath: String,
    val fileSize: Long,
    val createdAt: Long,
    val sessionsCount: Int,
    val totalRequests: Int,
    val threatsDetected: Int,
    val format: AnalysisFileFormat,
    val period: AnalysisFilePeriod
)
