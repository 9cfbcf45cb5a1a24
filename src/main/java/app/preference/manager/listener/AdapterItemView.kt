package app.preference.manager.listener

/**
 * Listener of a ListAdapter: item taps, long presses and whether the shown list is empty.
 */
interface AdapterItemView<T> {
    fun onItemClick(item: T, position: Int?)
    fun onItemLongClick(item: T, position: Int?) {}
    fun onEmptyChanged(isEmpty: Boolean) {}
}
