package br.com.brirebex.sauver.model.firebase.oncall.query

import app.data.annotations.FieldMapping
import app.data.annotations.Indexed
import app.data.annotations.Resource
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.model.firebase.firestore.Insurance
import br.com.brirebex.sauver.model.firebase.firestore.Speciality
import java.util.Locale

/**
 * Objeto para realizar a busca de locais
 */
@Resource("")
class PlacesQuery(
        @FieldMapping(SEARCH)
        var search: String
): FirestoreModel<PlacesQuery>() {

    /**
     * Objeto de latitude e longitude para realizar a busca ao redor
     */
    @FieldMapping(LAT)
    var lat: Double? = null

    /**
     * Used together with lat. Both stay null until a position is set.
     */
    @FieldMapping(LNG)
    var lng: Double? = null

    /**
     * Raio para realizar a busca ao redor de um local
     */
    @FieldMapping(AROUND_RADIUS)
    var aroundRadius: Int = 0

    /**
     * Objetos de seguros para realizar a busca de planos que aceita o seguro
     */
    @FieldMapping(INSURANCES_IDS)
    var insurancesId: MutableList<String>? = null

    /**
     * Setting this list rebuilds insurancesId from each model's id. An empty list leaves
     * insurancesId null, not an empty list. Assigning insurancesId directly does not update this
     * list.
     */
    @Indexed
    var insurances: List<Insurance> = arrayListOf()
        set(value) {
            // The backing field is stored first; insurancesId is then cleared so ids from an
            // earlier assignment never remain.
            field = value
            insurancesId = null
            for (model in value) {
                if (insurancesId == null) {
                    insurancesId = arrayListOf()
                }
                insurancesId?.add(model.id)
            }
        }

    /**
     * Objetos de especialidades para realizar a busca de planos que aceita a especialidade
     */
    @FieldMapping(SPECIALITIES_IDS)
    var specialitiesId: MutableList<String>? = null

    /**
     * Same rule as insurances: specialitiesId is rebuilt from the ids and stays null when the list
     * is empty.
     */
    @Indexed
    var specialities: List<Speciality> = arrayListOf()
         set(value) {
             field = value
             specialitiesId = null
             for (model in value) {
                 if (specialitiesId == null) {
                     specialitiesId = arrayListOf()
                 }
                 specialitiesId?.add(model.id)
             }
         }

    /**
     * Objeto para linguagem das amarrações retornar no user-language
     */
    @FieldMapping(LANGUAGE)
    var language: String = Locale.getDefault().toString()

    /**
     * INSURANCES_IDS and SPECIALITIES_IDS map to "insurances" and "specialities", but they label
     * the id lists, not the object lists.
     */
    companion object {

        /**
         * Atributo CAMPO DE BUSCA
         */
        const val SEARCH = "search"

        /**
         * Atributo CAMPO DE LINGUAGEM
         */
        const val LANGUAGE = "lang"

        /**
         * Atributo CAMPO LATITUDE
         */
        const val LAT = "lat"

        /**
         * Atributo CAMPO LONGITUDE
         */
        const val LNG = "lng"

        /**
         * Atributo CAMPO RAIO
         */
        const val AROUND_RADIUS = "aroundRadius"

        /**
         * Atributo CAMPO PLANOS
         */
        const val INSURANCES_IDS = "insurances"

        /**
         * Atributo CAMPO ESPECIALIDADES
         */
        const val SPECIALITIES_IDS = "specialities"
    }

    /**
     * Construtor padrão
     */
    constructor(): this("")
}
