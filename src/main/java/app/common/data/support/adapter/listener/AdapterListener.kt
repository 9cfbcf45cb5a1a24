package app.common.data.support.adapter.listener

/** The same listener as app.preference.manager.listener.AdapterItemView, under the name and package its callers import. */
typealias AdapterListener<T> = app.preference.manager.listener.AdapterItemView<T>
