package app.ui.fragment

/** The same base as app.ui.base.fragment.BaseFragment, under the package its callers import. */
typealias BaseFragment<T> = app.ui.base.fragment.BaseFragment<T>
