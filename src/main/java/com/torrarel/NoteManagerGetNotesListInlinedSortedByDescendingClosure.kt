package com.torrarel

// Компаратор для сортировки файлов по дате изменения (новые сверху)
class NoteManagerGetNotesListInlinedSortedByDescendingClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as NoteFile).lastModified, (a as NoteFile).lastModified)
    }
}
