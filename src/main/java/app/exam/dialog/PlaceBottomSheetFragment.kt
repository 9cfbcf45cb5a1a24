/*
 * Shows a place in a bottom sheet. The place arrives as JSON in the PLACE argument and is parsed
 * before the view is built, and initViews fills the PlaceHeadView with its title, image,
 * specialty, insurance chips, phone, chat button and address. Fields that are null or empty hide
 * their views, and a missing place dismisses the sheet. The header view's actions come back
 * through the CallListener methods, which show the hosting activity's waiting dialog, finish it or
 * show an error.
 */
package app.exam.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.telemedicine.callback.CallListener
import app.text.helpers.TextHelper
import app.ui.actions.OpenChatAction
import app.ui.bottomsheet.BottomSheetBase
import app.ui.insurance.InsuranceChipView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.ui.view.place.PlaceHeadView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class PlaceBottomSheetFragment : BottomSheetBase<PlaceBottomSheetFragment>(), CallListener {

    var place: Place? = null
    private lateinit var placeHeadView: PlaceHeadView

    override fun getLayoutRes(): Int {
        return R.layout.bottom_sheet_place
    }

    override fun findViews() {
        placeHeadView = rootView.findViewById(R.id.bottom_sheet_place)
    }

    override fun initViews() {
        // Everything below needs a place; when none was parsed, the sheet is dismissed at the end.
        place?.let { place ->
            place.fullName.let { name ->
                titleView.text = name
                if (name != null) titleView.visibility = View.VISIBLE
                else titleView.visibility = View.GONE
            }

            placeHeadView.place = place
            place.imageUrl?.let {
                val options = RequestOptions()
                // The pin placeholder is shown both while loading and on load failure, and when
                // there is no imageUrl at all it is set directly.
                options.placeholder(placeHeadView.pinPlaceholder)
                options.error(placeHeadView.pinPlaceholder)

                val imageLoader = Glide.with(placeHeadView.context)
                imageLoader.applyDefaultRequestOptions(options)
                imageLoader.asDrawable()
                    .load(it)
                    .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                    .into(placeHeadView.image)
            } ?: placeHeadView.image.setImageResource(placeHeadView.pinPlaceholder)

            placeHeadView.name.text = place.fullName
            // A null specialty hides the subtitle instead of leaving it blank.
            place.specialty?.run {
                placeHeadView.subtitle.text = this
            } ?: run {
                placeHeadView.subtitle.visibility = View.GONE
            }
            // An empty insurance list hides the whole section; otherwise one chip is added per
            // insurance, labelled with its name value.
            if (place.insurances.isEmpty()) {
                placeHeadView.insuranceLayout.visibility = View.GONE
            } else {
                place.insurances.forEach {
                    val name = it.name.value
                    val insuranceView = InsuranceChipView(placeHeadView.context)
                    insuranceView.chip.text = name
                    placeHeadView.insuranceGroup.addView(insuranceView)
                }
            }
            place.phone?.let { number ->
                placeHeadView.phone.text = number
                placeHeadView.call.setOnClickListener {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    placeHeadView.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
                }
            } ?: let {
                placeHeadView.phoneLayout.visibility = View.GONE
                placeHeadView.call.visibility = View.GONE
            }

            if (place.isDoctor) {
                placeHeadView.chat.visibility = View.VISIBLE
                placeHeadView.chat.setOnClickListener {
                    // Assumes the header view's context is an Activity, and any other context
                    // fails this cast.
                    OpenChatAction(placeHeadView.context as Activity, place, true).openChat()
                }
            } else {
                placeHeadView.chat.visibility = View.GONE
            }

            placeHeadView.address.text = place.address.placeMarkName
            // Routes the header's actions to this fragment's CallListener overrides.
            placeHeadView.onAction = this
        } ?: dismiss()
    }

    override fun initData() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            // Parsed before super.onCreateView runs; an absent PLACE string leaves place null.
            it.getString("PLACE")?.let { json ->
                place = TextHelper.parseJson(json, Place::class.java)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The sheet first opens at 65% of heightPx, so a heightPx of 2000 gives a peek of 1300 px.
     */
    override fun getPeekHeight() = (heightPx * 0.65).toInt()

    override fun isFullHeight() = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLocalDescriptionSet() {
        baseActivity?.showWaitingDialog()
    }

    override fun onOfferRegistered() {
        baseActivity?.finishActivity()
    }

    override fun onError(e: Exception) {
        baseActivity?.showError(e)
    }
}
