package app.functions.response

import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.tasks.FirestoreModel

/**
 * The data of a callable function that takes one item id.
 */
@Resource("")
class FunctionRequest() : FirestoreModel<FunctionRequest>() {

    @FieldMapping(ITEM_ID)
    var itemId: String? = null

    constructor(itemId: String?) : this() {
        this.itemId = itemId
    }

    companion object {
        const val ITEM_ID = "itemId"
    }
}
