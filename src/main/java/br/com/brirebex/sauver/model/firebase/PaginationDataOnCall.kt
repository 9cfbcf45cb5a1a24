/*
 * Tracks offset-style paging counters.
 */
package br.com.brirebex.sauver.model.firebase

data class PaginationDataOnCall(
    var size: Long = 0,
    var from: Long = 0,
)
{
    /**
     * With size 0 and from 0, as after reset, this already reports the last page.
     */
    val isLastPage: Boolean get() = (from >= size)

    fun reset(){
        size = 0
        from = 0
    }
}
