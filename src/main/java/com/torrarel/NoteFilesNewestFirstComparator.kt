package com.torrarel

// Компаратор для сортировки файлов по дате изменения (новые сверху)
class NoteFilesNewestFirstComparator : Comparator<NoteFile> {
    override fun compare(a: NoteFile, b: NoteFile): Int {
        // The arguments are swapped, so a larger lastModified sorts first. Equal times compare as
        // 0.
        return compareValues(b.lastModified, a.lastModified)
    }
}
