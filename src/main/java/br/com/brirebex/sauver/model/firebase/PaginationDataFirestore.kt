/*
 * Mutable paging state for Firestore queries: progress flags plus the last document snapshot seen.
 */
package br.com.brirebex.sauver.model.firebase

import com.google.firebase.firestore.DocumentSnapshot

data class PaginationDataFirestore(
    var isActive: Boolean = false,
    var isBegin: Boolean = false,
    var isFinished: Boolean = false,
    var isLoading: Boolean = false,
    var lastDocumentSnapshot: DocumentSnapshot? = null,
) {
    /**
     * Returns every field to its constructor default, clearing the snapshot too.
     */
    fun reset() {
        isActive = false
        isBegin = false
        isFinished = false
        isLoading = false
        lastDocumentSnapshot = null
    }
}
