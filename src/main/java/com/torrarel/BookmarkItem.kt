package com.torrarel

import java.util.UUID

// Закладка или папка закладок; parentId == null — верхний уровень
data class BookmarkItem(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val url: String?,
    val parentId: String?,
    val isFolder: Boolean
)
