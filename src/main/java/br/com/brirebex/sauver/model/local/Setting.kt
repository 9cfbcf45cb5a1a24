package br.com.brirebex.sauver.model.local

import app.preference.annotation.Preference
import app.prefs.PersistableModel

/**
 * Modelo para salvar alguns dados locais como configuração
 */
@Preference(value = "my_setting", initialize = true)
class Setting : PersistableModel() {

    /**
     * Atributo para informar que já viu a tela de intro para adicionar o exame
     */
    var isSawIntroAddExams = false
}
