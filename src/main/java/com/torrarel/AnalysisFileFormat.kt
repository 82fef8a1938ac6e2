/*
 * Pairs each supported analysis file format with its file extension and MIME type.
 */
package com.torrarel

// Форматы файлов анализа
enum class AnalysisFileFormat(val extension: String, val mimeType: String) {
    JSON("json", "application/json"),
    CSV("csv", "text/csv"),
    PDF("pdf", "application/pdf"),
    TXT("txt", "text/plain")
}
