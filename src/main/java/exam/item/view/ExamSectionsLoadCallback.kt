/*
 * After the user's health record loads, groups the exam's items by section and shows them in the
 * view's recycler. Each ExamSectionAndItems pairs one section with the items whose sectionId
 * equals the section key, plus the previous labels and every non-null value in the user's health
 * data. The adapter is built on the first non-empty result and updated on later ones; load errors
 * become a UI message.
 */
package exam.item.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.doctor.permission.UserHealthCallback
import app.exam.adapter.ExamSectionsAdapter
import app.util.ErrorMapper
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.brirebex.sauver.model.firebase.firestore.ExamSectionAndItems
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataTypes
import br.com.brirebex.sauver.model.firebase.firestore.UserHealth
import br.com.brirebex.sauver.ui.view.exam.valuated.ExamSectionsAndItemsView

class ExamSectionsLoadCallback(private val view: ExamSectionsAndItemsView, private val exam: Exam) : UserHealthCallback {

    override fun onLoaded(userHealth: UserHealth, previousLabels: MutableList<HealthDataTypes>) {

        val sectionsItems: MutableList<ExamSectionAndItems> = mutableListOf()
        exam.itemSections.forEach { section ->
            val examItems = exam.items.filter {
                section.key == (it as ExamItem).sectionId
            }
            // Rebuilt for each section, so every section gets its own copy of the full user value
            // list, not a subset filtered by section.
            val userItems = userHealth.data.values.filterNotNull().toMutableList()
            sectionsItems.add(ExamSectionAndItems(section, examItems.toMutableList(), previousLabels, userItems))
        }

        view.apply {
            // This is empty only when the exam has no item sections; a section with no matching
            // items still produces an entry.
            if(sectionsItems.isEmpty()) onEmptyChanged(true)
            else {
                showContent()
                adapter.also {
                    if(it == null) {
                        this.adapter = ExamSectionsAdapter(this@ExamSectionsLoadCallback.exam, sectionsItems, view)
                        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                        recycler.layoutManager = layoutManager
                        recycler.isFocusable = false
                        recycler.isFocusableInTouchMode = false
                        recycler.isNestedScrollingEnabled = expandable
                        recycler.adapter = adapter
                    } else it.update(sectionsItems)
                }
            }
        }
    }

    override fun onError(e: Exception) {
        view.showInformation(ErrorMapper.toUIErrorException(e).content, null)
    }
}
