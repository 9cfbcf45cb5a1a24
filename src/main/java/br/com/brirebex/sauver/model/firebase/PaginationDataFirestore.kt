package br.com.brirebex.sauver.model.firebase

import h.i.c.t.i_2

data class PaginationDataFirestore(
    var isActive: Boolean = false,
    var isBegin: Boolean = false,
    var isFinished: Boolean = false,
    var isLoading: Boolean = false,
    var lastDocumentSnapshot: i_2? = null,
) {
    /**
     * Restores every field to its constructor default, which also drops the stored snapshot.
     */
    fun reset() {
        isActive = false
        isBegin = false
        isFinished = false
        isLoading = false
        lastDocumentSnapshot = null
    }
}
