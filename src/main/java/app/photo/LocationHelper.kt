/*
 * requestLocation stores the activity and callback, then either asks the callback to request
 * permissions or goes straight to seek; the permission answer must be passed back through
 * onRequestPermissionsResult. seek prefers GPS over network and answers at once from the last
 * known position. Without one, it listens on the main looper and posts a timeout. A first fix and
 * the timeout each call stop, which cancels the other, so only one of them reports per seek.
 */
package app.photo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * Finds the device position through the framework LocationManager for the places screens: asks
 * for the location permissions through the callback, then hands on the last known position or the
 * first fix of the GPS or network provider, or a timeout when none comes.
 */
class LocationHelper {

    interface LocationCallback {
        fun onLocationChanged(latitude: Double, longitude: Double)
        fun requestLocationPermissions(activity: Activity, permissions: Array<String>, requestCode: Int)
        fun showLocationSeeking() {}
        fun onLocationSeekDone() {}
        fun onGpsEnabled() {}
        fun onGpsDisabled() {}
        fun onPermissionDenied() {}
        fun onLocationDisabled() {}
        fun onLocationTimeout() {}
    }

    private var activity: Activity? = null
    private var callback: LocationCallback? = null
    private var manager: LocationManager? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs TIMEOUT_MS (20 000 ms) after a seek starts listening with no fix; onLocationSeekDone is
     * reported before onLocationTimeout, as in the fix path.
     */
    private val timeout = Runnable {
        stop()
        callback?.onLocationSeekDone()
        callback?.onLocationTimeout()
    }

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            stop()
            callback?.onLocationSeekDone()
            callback?.onLocationChanged(location.latitude, location.longitude)
        }

        override fun onProviderEnabled(provider: String) {
            if (provider == LocationManager.GPS_PROVIDER) callback?.onGpsEnabled()
        }

        override fun onProviderDisabled(provider: String) {
            if (provider == LocationManager.GPS_PROVIDER) callback?.onGpsDisabled()
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }
    }

    fun requestLocation(activity: Activity, callback: LocationCallback) {
        this.activity = activity
        this.callback = callback
        // If either permission is missing, both are requested under REQUEST_CODE, the code that
        // onRequestPermissionsResult checks.
        if (PERMISSIONS.any { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }) {
            callback.requestLocationPermissions(activity, PERMISSIONS, REQUEST_CODE)
            return
        }
        seek()
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        // One granted permission is enough: with only coarse location granted, seek still runs.
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) seek() else callback?.onPermissionDenied()
    }

    @SuppressLint("MissingPermission")
    private fun seek() {
        val activity = activity ?: return
        val callback = callback ?: return
        // Clears a timeout and listener left by an earlier seek, so a repeated request does not
        // run two at once.
        stop()
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        this.manager = manager
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { manager.isProviderEnabled(it) }
        if (provider == null) {
            // With neither provider enabled, both onGpsDisabled and onLocationDisabled fire, and
            // no timeout is posted.
            callback.onGpsDisabled()
            callback.onLocationDisabled()
            return
        }
        val last = manager.getLastKnownLocation(provider)
        // A cached position answers at once, without showLocationSeeking or onLocationSeekDone.
        if (last != null) {
            callback.onLocationChanged(last.latitude, last.longitude)
            return
        }
        callback.showLocationSeeking()
        // A minimum time of 0 and a distance of 0 ask for every update; the listener stops after
        // the first.
        manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
        handler.postDelayed(timeout, TIMEOUT_MS)
    }

    private fun stop() {
        handler.removeCallbacks(timeout)
        manager?.removeUpdates(listener)
    }

    companion object {
        const val REQUEST_CODE = 7301
        const val TIMEOUT_MS = 20_000L
        val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }
}
