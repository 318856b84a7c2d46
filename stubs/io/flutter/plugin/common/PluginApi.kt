// Stand-in for the Flutter engine's plug-in API; the messenger keeps each channel's handler by name.
package io.flutter.plugin.common

import android.content.Context

typealias BinaryMessenger = HashMap<String, Any>

class MethodCall(val method: String)

class MethodChannel(val messenger: BinaryMessenger, val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler) = messenger.put(name, handler)

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }
}

class EventChannel(val messenger: BinaryMessenger, val name: String) {
    fun setStreamHandler(handler: StreamHandler) = messenger.put(name, handler)

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)
        fun onCancel(arguments: Any?)
    }

    /**
     * Flutter's EventSink also has error and endOfStream, which this stub omits.
     */
    fun interface EventSink {
        fun success(event: Any?)
    }
}

interface PluginRegistry {
    class Registrar(val messenger: BinaryMessenger, val context: Context) {
        fun messenger() = messenger
        fun context() = context
    }
}
