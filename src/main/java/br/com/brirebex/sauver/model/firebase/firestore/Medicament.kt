/*
 * Models a medicament record with name, prices, presentation, regulatory and laboratory fields,
 * and a list of search terms. search builds a query on that term list, optionally resumes after a
 * given document and caps the page size, then hands the matches to the caller's callback. To page
 * through results, pass the last snapshot of the previous page back as documentSnapshot.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Indexed
import app.data.annotations.Persistable
import app.data.annotations.Resource
import app.data.callbacks.ListCallback
import com.google.firebase.firestore.DocumentSnapshot
import java.util.Locale

@Resource("medicament")
@Persistable
class Medicament: FirestoreModel<Medicament>() {

    @FieldMapping(ID)
    var key: String? = null

    // Main keys

    @FieldMapping(NAME, canBeNull = false)
    var name: String = ""

    @FieldMapping(PRICE, canBeNull = false)
    var price: Float = 0f

    @FieldMapping(PRESENTATION)
    var presentation: String? = null

    @FieldMapping(PRESENTATION2)
    var presentation2: String? = null

    @FieldMapping(CAP)
    var cap: String? = null

    @FieldMapping(STRIPE, canBeNull = false)
    var stripe: String = ""

    @FieldMapping(SUBSTANCE)
    var substance: String? = null

    @FieldMapping(REGIME_PRICE)
    var regimePrice: String? = null

    @FieldMapping(RESTRICTION)
    var restriction: String? = null

    @FieldMapping(COD_ORIGIN)
    var codOrigin: String? = null

    @FieldMapping(CLASS_THERAPEUTIC)
    var classTherapeutic: String? = null

    @FieldMapping(REGISTER)
    var register: String? = null

    @FieldMapping(DOSAGE)
    var dosage: String? = null

    @FieldMapping(PMC, canBeNull = false)
    var pmc: Float = 0f

    @Indexed
    var idTime: Long = 0

    @FieldMapping(CNPJ)
    var cnpj: String? = null

    @FieldMapping(LABORATORY)
    var laboratory: String? = null

    @FieldMapping(EAN1)
    var ean1: String? = null

    @FieldMapping(TYPE)
    var type: String? = null

    @FieldMapping(DESCRIPTION)
    var description: String? = null

    @FieldMapping(PF12, canBeNull = false)
    var pf12: Float = 0f

    @FieldMapping(PF, canBeNull = false)
    var pf: Float = 0f

    /**
     * search matches against whole entries of this list, so a record is found only when one of its
     * stored terms equals the lowercased query text.
     */
    @FieldMapping(SEARCH, canBeNull = false)
    var search: MutableList<String> = mutableListOf()

    // Functions

    /**
     * Realiza a busca por medicamentos
     *
     * @param text
     * @param documentSnapshot
     * @param limit
     * @param onCompletionAll
     */
    fun search(text: String,
               documentSnapshot: DocumentSnapshot? = null,
               limit: Long = -1,
               onCompletionAll: ListCallback<in Medicament>) {
        // The text is lowercased with the default locale and wrapped in a one-item list, so
        // array-contains-any acts like an exact array-contains; for example "Dipirona" matches a
        // document whose search list holds "dipirona" but not one holding only "dipi".
        var collection = collectionReference
            .whereArrayContainsAny(SEARCH, mutableListOf(text.toLowerCase(Locale.getDefault())))

        // startAfter excludes the given document itself, so passing the last item of one page
        // starts the next page with the item after it.
        documentSnapshot?.let {
            collection = collection.startAfter(it)
        }

        // Zero or the default -1 leaves the query unlimited, while limit 20 returns at most 20
        // documents.
        if (limit > 0) collection = collection.limit(limit)

        findAllQuery(collection, onCompletionAll)
    }

    // Constants

    companion object {

        /**
         * Most stored keys are Portuguese and differ from the property names, for example NAME
         * maps to produto and PRICE to pmc12, so these constants, not the property names, decide
         * which stored fields fill each property.
         */
        const val PRESENTATION = "apresentacao"
        const val PRESENTATION2 = "apresentacao2"
        const val COD_ORIGIN = "codOrigem"
        const val CNPJ = "cnpj"
        const val LABORATORY = "laboratorio"
        const val ID = "id"
        const val CAP = "cap"
        const val DOSAGE = "dosage"
        const val REGISTER = "registro"
        const val SUBSTANCE = "substancia"
        const val NAME = "produto"
        const val PRICE = "pmc12"
        const val RESTRICTION = "restricao"
        const val REGIME_PRICE = "regimePreco"
        const val CLASS_THERAPEUTIC = "classeTerapeutica"
        const val STRIPE = "tarja"
        const val PMC = "pmc"
        const val DESCRIPTION = "description"
        const val EAN1 = "ean1"
        const val TYPE = "tipo"
        const val PF12 = "pf12"
        const val PF = "pf"
        const val SEARCH = "search"
    }
}
