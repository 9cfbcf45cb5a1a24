package br.com.brirebex.sauver.model.maps

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Place
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * Modelo para utilizar nos maps de Place
 */
class ClusterPlaceItem(var place: Place = Place()): ClusterItem {

    /**
     * Retorna a imagem do pin para o mapa conforme o tipo de item
     */
    val itemPicture: Int
        get() = if(place.isDoctor) R.drawable.pin_placeholder_doctor else R.drawable.pin_placeholder_clinic

    /**
     * The position is read from place.address on every call, so it follows any change to place.
     */
    override fun getPosition(): LatLng  = LatLng(place.address.lat, place.address.lng)

    override fun getTitle(): String? = place.fullName

    /**
     * The snippet is always an empty string.
     */
    override fun getSnippet(): String? = ""
}
