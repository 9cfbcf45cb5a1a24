/*
 * Plain RecyclerView holder that only wraps the given view.
 */
package app.presenter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CellViewHolder(tv: View) : RecyclerView.ViewHolder(tv)
