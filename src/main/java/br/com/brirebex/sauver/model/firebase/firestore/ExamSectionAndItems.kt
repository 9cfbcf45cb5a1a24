package br.com.brirebex.sauver.model.firebase.firestore

import app.tasks.FirestoreModel
import app.data.annotations.Required
import app.data.annotations.Resource

@Resource("")
class ExamSectionAndItems(): FirestoreModel<ExamSectionAndItems>() {

    // Main keys

    @Required
    var section: ExamItemSection = ExamItemSection()
    @Required
    var items: MutableList<ExamItem> = mutableListOf()
    @Required
    var bookmarkables: MutableList<HealthDataTypes> = mutableListOf()
    @Required
    var bookmarkeds: MutableList<ExamItem> = mutableListOf()

    // Functions

    /**
     * Seta o bookmarkable e bookmarked do item
     */
    private fun manager() {
        // Flags are written onto the ExamItem objects themselves, so the caller's list sees them
        // too. An item with no matching refId ends up false for both.
        this.items.forEach { item ->
            item.bookmarkable = this.bookmarkables.any { item.refId == it.id && it.isBookmarkable }
            item.bookmarked = this.bookmarkeds.any { item.refId == it.id }
        }
    }

    // Constructor

    /**
     * Construtor da classe
     *
     * @param section: Sessão de exames
     * @param items: Lista de itens de determinada sessão
     * @param bookmarks: Tipos de dados que podem ser marcados
     * @param bookmarkeds: Itens marcados
     */
    constructor(section: ExamItemSection, items: MutableList<ExamItem>, bookmarks: MutableList<HealthDataTypes>, bookmarkeds: MutableList<ExamItem>) : this() {
        this.section = section
        this.items = items
        this.bookmarkables = bookmarks
        this.bookmarkeds = bookmarkeds

        // This must run after all four fields are set. The no-arg constructor skips it and leaves
        // the item flags untouched.
        this.manager()
    }
}
