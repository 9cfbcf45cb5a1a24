/*
 * Gives each RecyclerView item an equal pixel inset on all four sides, computed once from either a
 * dimension resource or a dp count.
 */
package app.ui.map.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.AndroidUtils

/**
 * An item decoration that adds the same spacing on every side of each item.
 */
class SpacingItemDecoration (context: Context, spacingRes: Int, fromDimen: Boolean) :
    RecyclerView.ItemDecoration() {

    val spacing: Int

    init {
        // When fromDimen is true spacingRes is a resource id; otherwise it is a raw dp number
        // passed to AndroidUtils.dpToPixels and truncated to Int.
        spacing = if (fromDimen) {
            context.resources.getDimensionPixelSize(spacingRes)
        } else {
            AndroidUtils.dpToPixels(context, spacingRes).toInt()
        }
    }

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        val params = view.layoutParams as RecyclerView.LayoutParams
        params.viewLayoutPosition

        outRect.set(0, 0, 0, 0)
        // Each neighbour adds its own inset, so adjacent items end up twice the spacing apart: 8
        // px spacing gives a 16 px gap.
        outRect.set(spacing, spacing, spacing, spacing)
    }
}
