/*
 * Holds a category name paired with a count of its notes.
 */
package com.torrarel

data class Category(val name: String, val notesCount: Int)
