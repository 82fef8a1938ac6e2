package com.torrarel

// Класс для хранения записи заметки
data class NoteRecord(
    val id: String,
    val createdAt: String,
    val noteText: String,
    val metadata: NoteMetadata,
    val category: String = "Общие"
)
