package com.torrarel

// Класс для хранения метаданных
data class NoteMetadata(
    val url: String,
    val title: String,
    val domain: String,
    val timestamp: Long,
    val dateTime: String
)
