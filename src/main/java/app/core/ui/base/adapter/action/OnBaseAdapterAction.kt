package app.core.ui.base.adapter.action

/** The same listener as app.preference.manager.listener.AdapterItemView, under the name and package its callers import. */
typealias OnBaseAdapterAction<T> = app.preference.manager.listener.AdapterItemView<T>
