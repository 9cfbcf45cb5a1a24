package app.main.common.platform.adapter

/** The same base as app.preference.manager.ListAdapter, under the name its callers import. */
typealias BaseListAdapter<T> = app.preference.manager.ListAdapter<T>
