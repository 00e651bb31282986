package com.garsania.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.blankj.utilcode.util.Utils

/**
 * The device's last known location, the newest fix of the enabled providers; null without a fix
 * or without location permission.
 */
class LocationUtils private constructor() {

  companion object {
    val instance by lazy { LocationUtils() }
  }

  @SuppressLint("MissingPermission")
  fun getLocation(): Location? {
    val manager = Utils.getApp().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return try {
      manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    } catch (e: SecurityException) {
      null
    }
  }
}
