/*
 * Shows a titled group of selectable chips, loaded through Insurance or Speciality all() as chosen
 * by mode, and tracks the picks by id. loadObjects shows a shimmer, takes the caller's prior
 * selection, then fetches every record. On success it builds one chip per record, preselects those
 * already held and reveals the group. On error it shows a mapped message in the information panel.
 * Chip toggles come back through onSelectionChanged and edit objectsSelectable.
 */
package br.com.brirebex.sauver.ui.view.groupchip

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import app.tasks.FirestoreModel
import app.data.callbacks.ListCallback
import app.attr.AttrIds
import app.ui.chip.selectable.SelectableChipClickListener
import app.ui.chip.selectable.SelectableChipLayout
import app.ui.groupchip.GroupChipClickListener
import app.util.ErrorMapper

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Insurance
import br.com.brirebex.sauver.model.firebase.firestore.Speciality
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.brirebex.sauver.ui.view.InformationView
import br.com.velrorex.myutils.view.TextViewPlus

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.chip.ChipGroup

class MultiChoiceGroupChip<T : FirestoreModel<T>>(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs), SelectableChipLayout.SelectionListener<T> {

    companion object {
        const val DEFAULT_COUNT = 0
    }

    /**
     * Mode 1 selects Insurance and mode 2 selects Speciality in loadObjects; any other value sets
     * no title and starts no load, so the placeholder keeps shimmering.
     */
    var mode: Int = 1
    var objectsSelectable: MutableList<T> = ArrayList()

    lateinit var group: ChipGroup
    lateinit var sflPlaceholder: ShimmerFrameLayout
    lateinit var txtTitle: TextViewPlus
    lateinit var lnlInformation: LinearLayout
    lateinit var itvInformation: InformationView

    init {
        inflate(context, R.layout.custom_multi_choice_group_chip, this)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, AttrIds.multiChoiceGroupChipAttrs)
            // Reads the first attribute of AttrIds.multiChoiceGroupChipAttrs, falling back to 1
            // when absent; recycle frees the TypedArray.
            mode = typedArray.getInt(0, 1)
            typedArray.recycle()
        }

        // Initialize and custom Views.
        group = findViewById(R.id.custom_multi_choice_group_chip_group)
        sflPlaceholder = findViewById(R.id.custom_multi_choice_group_chip_placeholder)
        txtTitle = findViewById(R.id.custom_multi_choice_group_chip_title)
        lnlInformation = findViewById(R.id.custom_multi_choice_group_chip_l_information)
        itvInformation = findViewById(R.id.custom_multi_choice_group_chip_information)

        // Listeners.
        findViewById<ButtonApp>(R.id.custom_multi_choice_group_chip_try_again).setOnClickListener(
            GroupChipClickListener(
                this
            )
        )

        // Initial shimmer state.
        showPlaceholder()
    }

    /**
     * Toggles by id and ignores the selected flag: with id 1 already held, toggling the id 1 chip
     * removes it and toggling an id 2 chip adds it.
     */
    override fun onSelectionChanged(chipValue: T, selected: Boolean) {
        val existing = findById(chipValue)
        if (existing != null) {
            objectsSelectable.remove(existing)
        } else {
            objectsSelectable.add(chipValue)
        }
    }

    /**
     * Matches on id rather than equality and returns the last match or null, so a freshly fetched
     * record matches a held copy of the same record.
     */
    fun findById(chipValue: T): T? {
        return objectsSelectable.findLast { value -> value.id == chipValue.id }
    }

    fun loadObjects(objects: List<T>) {
        showPlaceholder()
        // A copy of the caller's list becomes the selection store, so toggles reach the caller
        // only through Apply. Its entries also decide which chips start selected.
        objectsSelectable = objects.toMutableList()

        // Initialize listener.
        val objectsOnCallback: ListCallback<T> = object : ListCallback<T> {
            // The group is shown and then hidden again, so the shimmer stops and only the
            // information panel stays visible, with the mapped error text as its title.
            override fun onError(exception: Exception) {
                val content = ErrorMapper.toUIErrorException(exception).content

                showGroup()
                group.visibility = GONE
                itvInformation.title = content
                lnlInformation.visibility = VISIBLE
            }

            override fun onSuccess(values: List<T>) {
                var count = DEFAULT_COUNT
                for (value in values) {
                    // Create chip and set value.
                    val chip = SelectableChipLayout<T>(context)
                    chip.selectedValue = value
                    val ci = chip.chip
                    // The chip's label is the record's toString.
                    ci.text = value.toString()

                    // Add click listener.
                    ci.setOnClickListener(SelectableChipClickListener(chip))
                    chip.listener = this@MultiChoiceGroupChip

                    // Already selected?
                    if (findById(value) != null) {
                        chip.updateSelection(true)
                    }

                    // Add.
                    group.addView(chip)
                }
                showGroup()
            }
        }

        // Listener is ready and set mode.
        when (mode) {
            1 -> {
                txtTitle.text = context.getString(R.string.multi_choice_group_chip_insurance)
                val insurance = Insurance()
                // The cast is unchecked and erased at runtime, so mode 1 needs T to be Insurance.
                insurance.all(objectsOnCallback as ListCallback<Insurance>)
            }

            2 -> {
                txtTitle.text = context.getString(R.string.multi_choice_group_chip_speciality)
                val speciality = Speciality()
                // Likewise, mode 2 needs T to be Speciality.
                speciality.all(objectsOnCallback as ListCallback<Speciality>)
            }
        }
    }

    fun showPlaceholder() {
        sflPlaceholder.startShimmer()
        lnlInformation.visibility = GONE
        group.visibility = GONE
        sflPlaceholder.visibility = VISIBLE
    }

    /**
     * Stops the shimmer before hiding it; the error path hides the group again afterwards.
     */
    fun showGroup() {
        sflPlaceholder.stopShimmer()
        lnlInformation.visibility = GONE
        group.visibility = VISIBLE
        sflPlaceholder.visibility = GONE
    }
}
