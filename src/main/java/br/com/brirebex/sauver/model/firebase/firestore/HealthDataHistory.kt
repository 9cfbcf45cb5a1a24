/*
 * Models one user's recorded history for a single exam item, identified by user id and item id,
 * with its readings held in a map of nested Data entries. byItemId looks up the signed-in user's
 * record for an item and returns either the first match or an empty default. dataInListSortedTime
 * flattens the readings into chronological order.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Indexed
import app.data.annotations.Resource
import app.data.callbacks.ItemCallback
import app.data.callbacks.ListCallback
import app.prefs.PreferenceManager
import com.google.firebase.Timestamp
import app.preference.access.getPreferenceManager
import java.util.Date

@Resource("userHealthDataHistory")
class HealthDataHistory: FirestoreModel<HealthDataHistory>() {

    // Main keys

    @FieldMapping(USER_ID)
    var userId: String? = null

    @FieldMapping(ITEM_ID)
    var itemId: String? = null

    @FieldMapping(EXAM_ITEM, canBeNull = false)
    var examItem: ExamItem = ExamItem()

    @FieldMapping(DATA, canBeNull = false)
    var data: MutableMap<String, Data> = mutableMapOf()

    // Functions

    /**
     * Dados do exame por itemId
     *
     * @param itemId: Item id
     * @param onCompletion: Retorna o histórico encontrado ou um erro
     */
    fun byItemId(itemId: String, onCompletion: ItemCallback<in HealthDataHistory>) {
        // Without a stored user nothing is queried and the callback gets onError with a bare
        // Exception, so callers must handle that path as well as query failures.
        PreferenceManager.getInstance().getPreferenceManager().user?.let {
            findAllQuery(collectionReference
                .whereEqualTo(USER_ID, it.id)
                .whereEqualTo(ITEM_ID, itemId), object : ListCallback<HealthDataHistory> {
                    override fun onError(e: Exception) {
                        onCompletion.onError(e)
                    }

                    // No match is not treated as an error: an empty result yields a fresh
                    // HealthDataHistory with default fields, and when several documents match only
                    // the first is returned.
                    override fun onSuccess(objs: MutableList<HealthDataHistory>) {
                        if (objs.size < 1) onCompletion.onSuccess(HealthDataHistory()) else onCompletion.onSuccess(objs!![0])
                    }
                })
        } ?: onCompletion.onError(Exception())
    }

    /**
     * Transforma os [data] em uma lista ordenada pela data
     */
    fun dataInListSortedTime(): MutableList<Data> {
        // Sorts ascending by epoch milliseconds, so a reading at 09:00 comes before one at 14:00
        // the same day; equal times keep the map's iteration order because sortedBy is stable.
        return this.data
            .values
            .filterNotNull()
            .sortedBy { it.date.toDate().time }
            .toMutableList()
    }

    // Subclass

    /**
     * Dados de determinado exame
     */
    @Resource("")
    class Data: FirestoreModel<Data>() {

        // Main keys

        @FieldMapping(EXAM_ID)
        var examId: String? = null

        @FieldMapping(VALUE_NUMBER, canBeNull = false)
        var valueNumber: Double = 0.0

        @FieldMapping(STATUS, canBeNull = false)
        var status: String = "kUnknown"

        @FieldMapping(DATE, canBeNull = false)
        var date: Timestamp = Timestamp(Date())

        @Indexed
        var unit: String = ""

        // Constants

        companion object {
            const val EXAM_ID = "examId"
            const val VALUE_NUMBER = "valueNumber"
            const val STATUS = "status"
            const val DATE = "date"
        }
    }

    companion object {

        /**
         * These strings are the stored field names; byItemId filters on USER_ID and ITEM_ID, so
         * renaming them changes which documents match.
         */
        const val USER_ID = "userId"
        const val ITEM_ID = "itemId"
        const val EXAM_ITEM = "item"
        const val DATA = "data"
    }
}
