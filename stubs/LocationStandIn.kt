// Stands in for the device position: Play services' fused location client and the platform Geocoder.
package com.caldavia.laraai.stubs

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import java.util.Locale
import kotlin.math.abs
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object LocationStandIn {
    data class Position(val latitude: Double, val longitude: Double, val city: String, val state: String)

    /** Where the device is; null: no known position (lastLocation gives null). */
    @Volatile var position: Position? = null

    @Implements(LocationServices::class)
    class ShadowLocationServices {
        companion object {
            /**
             * Only getLastLocation answers, from position and at once; every other client call,
             * such as requesting updates, throws UnsupportedOperationException.
             */
            @JvmStatic @Implementation
            fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
                Proxy.newProxyInstance(
                    FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)
                ) { proxy, metodo, args ->
                    when (metodo.name) {
                        "getLastLocation" -> Tasks.forResult(position?.let {
                            Location("fused").apply { latitude = it.latitude; longitude = it.longitude; accuracy = 10f }
                        })
                        "hashCode" -> System.identityHashCode(proxy)
                        "equals" -> proxy === args?.get(0)
                        "toString" -> "FusedLocationStandIn"
                        else -> throw UnsupportedOperationException(metodo.name)
                    }
                } as FusedLocationProviderClient
        }
    }

    @Implements(Geocoder::class)
    class ShadowGeocoder {
        /**
         * Gives an address only when the coordinates match position within 1e-4 degrees, otherwise
         * an empty list, unlike Geocoder's real reverse lookup.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOfNotNull(position?.takeIf { abs(it.latitude - latitude) < 1e-4 && abs(it.longitude - longitude) < 1e-4 }?.let {
                Address(Locale.getDefault()).apply {
                    this.latitude = it.latitude; this.longitude = it.longitude; locality = it.city; adminArea = it.state
                }
            }).take(maxResults)
    }
}
