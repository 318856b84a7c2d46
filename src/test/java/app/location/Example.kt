/*
 * Under Robolectric, these tests register a location plug-in on a map-backed messenger and then
 * drive the handlers it stored under "user_location" and "locationStatusStream". Example does this
 * by calling methods and by toggling the shadow GPS provider, and LocationPluginTest checks the
 * replies and events that result.
 */
package app.location

import android.location.LocationManager
import io.flutter.plugin.common.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper

// The start: does the Flutter host's part, then the Dart side's.
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Registering fills the map that call and listen read; if no handler is stored under a name,
     * its cast fails.
     */
    val messenger = BinaryMessenger().also { LocationPlugin.registerWith(PluginRegistry.Registrar(it, getApplication())) }

    /**
     * Each reply is added to the list, so an answer that never replies gives an empty list.
     */
    fun call(method: String) = ArrayList<Any?>().apply {
        (messenger["user_location"] as MethodChannel.MethodCallHandler).onMethodCall(MethodCall(method), object : MethodChannel.Result {
            override fun success(result: Any?) { add(result) }
            override fun notImplemented() { add("not implemented") }
        })
    }

    fun listen(events: EventChannel.EventSink) {
        val stream = messenger["locationStatusStream"] as EventChannel.StreamHandler
        stream.onListen(null, events)
        // While listening, turning GPS off and then on produces the two events the test expects.
        // Switching again after onCancel should add nothing.
        switchGps(false)
        switchGps(true)
        stream.onCancel(null)
        switchGps(false)
    }

    fun switchGps(on: Boolean) {
        shadowOf(getApplication().getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        // Runs queued main-looper tasks, so any callback from the provider change finishes before
        // returning.
        idleMainLooper()
    }

    @Test
    fun start() {
        println(call("getPlatformVersion"))
        listen { println("GPS enabled: $it") }
    }
}

@RunWith(RobolectricTestRunner::class)
class LocationPluginTest {
    val host = Example()

    @Test
    fun userLocationAnswersPlatformVersionOnly() {
        assertEquals(listOf("Android ${android.os.Build.VERSION.RELEASE}"), host.call("getPlatformVersion"))
        assertEquals(listOf("not implemented"), host.call("getLocation"))
    }

    @Test
    fun statusStreamSendsGpsSwitchesUntilCancelled() {
        val events = ArrayList<Any?>()
        host.listen { events += it }
        // This direct callback comes after cancelling, so the list must still hold only the two
        // switches.
        LocationPlugin.locationListener!!.onStatusChanged("gps", 0, null)
        assertEquals(listOf(false, true), events)
    }
}
