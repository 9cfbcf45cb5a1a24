/*
 * Clears the fragment's placesErrorDialog reference whenever the alert is dismissed, confirmed or
 * not.
 */
package app.ui.fragment

import app.dialog.alert.SimpleAlertDialog

class FragmentDetachListener(val fragment: PlacesSearchFragment) : SimpleAlertDialog.SimpleAlertListener {

    override fun onDismissed(confirmed: Boolean) {
        fragment.placesErrorDialog = null
    }
}
