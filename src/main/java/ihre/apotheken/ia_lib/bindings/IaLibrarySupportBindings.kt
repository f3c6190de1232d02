package ihre.apotheken.ia_lib.bindings

import ihre.apotheken.ia_lib.IaBindings
import ihre.apotheken.ia_lib.IaFlutterEngine
import ihre.apotheken.ia_lib.IaIsolateData
import ihre.apotheken.ia_lib.IaModule
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Library-level calls from the Dart side: the login state, broadcasting to every engine, closing
 * the SDK screens and logging out.
 */
object IaLibrarySupportBindings : IaBindings {
    @Suppress("EnumEntryName")
    enum class FlutterCall { setLoggedIn, notifyAll, finishAllActivities, logout }

    override fun callHandler(call: MethodCall, result: MethodChannel.Result) {
        when (FlutterCall.valueOf(call.method)) {
            FlutterCall.setLoggedIn -> {
                // The engines first, so that observers such as IaFragment find the one they swap to.
                val loggedIn = call.arguments as Boolean
                IaFlutterEngine.setEngines(loggedIn)
                IaIsolateData.loggedIn = loggedIn
            }
            FlutterCall.notifyAll -> {
                // {method, value}: the method invoked with the value on every registered channel.
                val message = call.arguments as Map<*, *>
                IaModule.notifyAll(message["method"] as String, message["value"])
            }
            FlutterCall.finishAllActivities -> IaModule.finishAllActivities()
            FlutterCall.logout -> IaModule.logout()
        }
        result.success(true)
    }
}
