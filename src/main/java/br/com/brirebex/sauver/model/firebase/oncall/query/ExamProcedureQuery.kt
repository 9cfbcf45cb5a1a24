package br.com.brirebex.sauver.model.firebase.oncall.query

import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import app.tasks.FirestoreModel
import java.util.Locale

/**
 * Objeto para realizar a busca de exames e procedimentos
 */
@Resource("")
class ExamProcedureQuery(
        @FieldMapping(SEARCH)
        var search: String,

        @FieldMapping(FROM)
        var from: Long = 0
): FirestoreModel<ExamProcedureQuery>() {

    /**
     * Objeto para linguagem das amarrações retornar no user-language
     */
    @FieldMapping(LANGUAGE)
    var language: String = Locale.getDefault().toString()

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
         * Atributo FROM
         */
        const val FROM = "from"
    }

    /**
     * Construtor padrão
     */
    constructor(): this("")
}
