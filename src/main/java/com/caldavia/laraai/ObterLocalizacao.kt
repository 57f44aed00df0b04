/*
 * Suspends until the fused client's last known location task finishes, returning its location, or
 * null on failure, through the two listener classes. Location permission is not checked here.
 */
package com.caldavia.laraai

import android.annotation.SuppressLint
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import kotlinx.coroutines.suspendCancellableCoroutine

@SuppressLint("MissingPermission")
suspend fun obterLocalizacao(fusedLocationClient: FusedLocationProviderClient): Location? =
    suspendCancellableCoroutine { continuation ->
        val successCallback = LocationSuccessCallback(continuation)
        fusedLocationClient.lastLocation
            .addOnSuccessListener { successCallback(it) }
            .addOnFailureListener(LocationFailureListener(continuation))
    }
