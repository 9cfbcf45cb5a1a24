/*
 * Models one page of search results: paging counters, processing time, the query parameters and
 * the raw hits as a list of maps. Callers read the counters directly. They call hitsInObjects to
 * turn the raw hits into typed models of the class they pass in.
 */
package br.com.brirebex.sauver.model.firebase.oncall

import app.tasks.DocumentMapper
import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import java.util.ArrayList
import java.util.HashMap

@Resource("")
class SearchHits : FirestoreModel<SearchHits>() {


    companion object {
        const val HITS          = "hits"
        const val HITS_PER_PAGE = "hitsPerPage"
        const val PAGE          = "page"
        const val TIME_IN_MS    = "processingTimeMS"
        const val TOTAL         = "total"
        const val PAGE_NUMBER   = "nbPages"
        const val PARAMS        = "params"
    }

    @FieldMapping(HITS_PER_PAGE)
    var hitsPerPage: Int? = null

    @FieldMapping(PAGE)
    var page: Int? = null

    @FieldMapping(PAGE_NUMBER)
    var pagerNumber: Int? = null

    @FieldMapping(PARAMS)
    var param: String? = null

    @FieldMapping(TIME_IN_MS)
    var timeInMs: Long? = null

    @FieldMapping(TOTAL)
    var total: Long? = null

    /**
     * Starts as an empty list, so hitsInObjects returns an empty list when no hits were mapped.
     */
    @FieldMapping(HITS)
    var hitsHash: List<HashMap<String, Any?>> = ArrayList()


    /**
     * Este metodo converte os hits para a classe especificada.
     * Hits que falham na conversao sao ignorados.
     */
    fun <T : FirestoreModel<T>>hitsInObjects(clazz: Class<T>): MutableList<T>{
        val list = ArrayList<T>()
        for (hash in hitsHash){
            if (hash != null) {
                try {
                    // Needs a no-argument constructor that can be reached; without one this
                    // throws, and that hit is dropped.
                    val object_ = clazz.newInstance()
                    DocumentMapper.populateFields(hash, object_)
                    list.add(object_)
                } catch (e: Exception) {
                }
            }
        }
        // Keeps the order of hitsHash, so with three hits where the second fails, the result holds
        // the first and third.
        return list
    }
}
