/*
 * Bridges Flutter to Android's location service over two channels set up in registerWith. The
 * method channel answers only getPlatformVersion, and the event channel streams GPS provider state
 * as booleans. onListen stores the manager and listener in companion fields that onCancel reads
 * back, so the same listener is removed.
 */
package app.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class LocationPlugin : MethodCallHandler {
    companion object {
        /**
         * Stays null until the first onListen, so an onCancel before then does nothing because of
         * the safe call.
         */
        var locationManager: LocationManager? = null;
        var locationListener: LocationListener? = null;

        @JvmStatic
        fun registerWith(registrar: Registrar) {
            MethodChannel(registrar.messenger(), "user_location").setMethodCallHandler(LocationPlugin())
            EventChannel(registrar.messenger(), "locationStatusStream").setStreamHandler(LocationStreamHandler(registrar))
        }

    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        } else {
            result.notImplemented()
        }
    }

    class LocationStreamHandler(private val registrar: Registrar): StreamHandler {
        override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
            locationListener = LocationUpdateListener(events)
            locationManager = registrar.context().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Asks for GPS updates no more often than every 2000 ms and only after 10 m of
            // movement; provider enable and disable callbacks reach the same listener.
            locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000,10f, locationListener)
        }

        override fun onCancel(arguments: Any?) {
            // Must receive the exact listener registered in onListen, which is why it is kept in a
            // companion field.
            locationManager?.removeUpdates(locationListener)
        }

        // Sends true or false to the stream when the GPS provider is enabled or disabled.
        class LocationUpdateListener(private val events: EventChannel.EventSink) : LocationListener {
            /**
             * Location fixes are ignored, so the stream carries only provider state.
             */
            override fun onLocationChanged(location: Location) {

            }

            override fun onProviderDisabled(provider: String) {
                events.success(false)
            }

            override fun onProviderEnabled(provider: String) {
                events.success(true)
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {

            }

        }
    }
}
