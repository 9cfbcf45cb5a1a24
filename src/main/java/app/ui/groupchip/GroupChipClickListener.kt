/*
 * Click handler that makes its chip reload, passing the chip's own selectable objects as the list
 * to load.
 */
package app.ui.groupchip

import android.view.View
import app.tasks.FirestoreModel
import br.com.brirebex.sauver.ui.view.groupchip.MultiChoiceGroupChip

class GroupChipClickListener<T : FirestoreModel<T>>(val chip: MultiChoiceGroupChip<T>) : View.OnClickListener {

    override fun onClick(view: View?) {
        this.chip.loadObjects(this.chip.objectsSelectable)
    }
}
