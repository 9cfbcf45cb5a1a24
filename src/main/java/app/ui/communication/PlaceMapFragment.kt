/*
 * Inflates fragment_communication_talks as its view. Its BaseFragment hook overrides do no work
 * beyond a view lookup in findViews, so showing, hiding and destroying it only run the base class
 * steps.
 */
package app.ui.communication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.fragment.BaseFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.chat.ChatTalksView

class PlaceMapFragment : BaseFragment<PlaceMapFragment>() {

    override fun setupViews() {}

    override fun findViews() {
        val talksView: ChatTalksView = getRootView().findViewById(R.id.communication_talks)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_communication_talks, container, false)
    }

    override fun onShown() {}

    override fun onHidden() {}

    override fun releaseResources() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
