/*
 * Bridges the Flutter "ia_mobile_lib" channel to IaModule and IaIsolateData. Each engine that
 * attaches gets its own channel, whose handler passes the plugin instance into the companion's
 * handleMethodCall, and also registers the onboarding and dashboard platform views. The activity
 * callbacks keep the application context that "init" needs. The companion's channel is the one
 * CartData.updateCartAmount uses to push cart totals to Dart.
 */
package ihre.apotheken.ia_lib

import android.content.Context

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import kotlinx.serialization.json.Json

/** Flutter plugin exposing the pharmacy SDK operations over a method channel */
class IaLibPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private var context: Context? = null // application context of the attached activity
    private var engineChannel: MethodChannel? = null // this instance's channel on its engine
    override fun onMethodCall(call: MethodCall, result: Result) {
        // note: calls are handled by the handler set in onAttachedToEngine
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ia_mobile_lib")
        // The lambda captures this instance, so handleMethodCall reads the context of the plugin
        // attached to this engine.
        channel.setMethodCallHandler {call, result -> handleMethodCall(this, call, result)
        }

        // The first engine's channel is kept for cart updates until that engine detaches; later
        // engines never replace it.
        if (IaLibPlugin.channel == null) IaLibPlugin.channel = channel
        engineChannel = channel

        // These view type strings are the identifiers Dart code passes to create the native
        // onboarding and dashboard views.
        flutterPluginBinding.platformViewRegistry.registerViewFactory("iaOnboardingView", IaFlutterPlatformViewOnboardingFactory())
        flutterPluginBinding.platformViewRegistry.registerViewFactory("iaDashboardView", IaFlutterPlatformViewDashboardFactory())
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // The detached engine's channel is let go, so the next engine to attach takes it over.
        engineChannel?.setMethodCallHandler(null)
        if (IaLibPlugin.channel == engineChannel) IaLibPlugin.channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        context = binding.activity.applicationContext
    }

    /**
     * While the activity is being recreated the context is null, so an "init" arriving then
     * reports the onboarding state without initializing.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        context = null
    }

    override fun onDetachedFromActivity() {
        context = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        context = binding.activity.applicationContext
    }

    companion object {
        private fun handleMethodCall(plugin: IaLibPlugin, call: MethodCall, result: Result) {
            // Every handled method answers through result; unknown names get notImplemented.
            when (call.method) {
                "init" -> {
                    // Initialization is skipped when no activity is attached or when
                    // hostAppAccessKey is already non-null, so repeat calls only report the
                    // current onboarding value.
                    if (plugin.context == null) return result.success(IaModule.isOnboarded().value)

                    if (IaIsolateData.hostAppAccessKey != null) {
                        return result.success(IaModule.isOnboarded().value)
                    }
                    // Arguments must be a map with a non-null "accessKey"; "pharmacyId" may be
                    // absent.
                    val args = call.arguments as Map<String, String?>
                    val accessKey = args["accessKey"]!!
                    initIhreApothekenSdk(accessKey, plugin.context!!, args["pharmacyId"])

                    result.success(IaModule.isOnboarded().value)
                }
                "setPharmacyId" -> {
                    // The id is not stored here but forwarded to the main engine's channel, which
                    // must already exist.
                    val channel = IaModule.mainEngineBindings.channel!!
                    val pharmacyId = call.arguments as String
                    channel.invokeMethod("setPharmacyId", pharmacyId)
                    result.success(true)
                }
                "startOnboardingActivity" -> {
                    IaModule.startOnboardingActivity()
                    result.success(true)
                }
                "startDashboardActivity" -> {
                    IaModule.startDashboardActivity()

                    result.success(true)
                }
                "loginGuest" -> {
                    // Keys are snake_case except "zipCode", which must match what the Dart side
                    // sends.
                    val args = call.arguments<Map<String, String?>>()
                    val firstName = args?.get("first_name")
                    val lastName = args?.get("last_name")
                    val salutation = args?.get("salutation")
                    val email = args?.get("email")
                    val phonePrefix = args?.get("phone_prefix")
                    val phoneNumber = args?.get("phone_number")

                    val streetNumber = args?.get("street_number")
                    val streetName = args?.get("street_name")
                    val zipCode = args?.get("zipCode")
                    val city = args?.get("city")

                    // Without both names the stored user data is left unchanged, yet the call
                    // still reports true. When both are present, the setter broadcasts
                    // hostAppUserDataProvided with the JSON-encoded PersonalData.
                    if (firstName != null && lastName != null) {
                        IaIsolateData.hostAppUserData = Json.encodeToString(IhreApothekenSdk.PersonalData.serializer(), IhreApothekenSdk.PersonalData(
                            salutation = salutation,
                            firstName = firstName,
                            lastName = lastName,
                            email = email,
                            mobilePrefix = phonePrefix,
                            phone = phoneNumber,
                            address = IhreApothekenSdk.Address(
                                streetNumber = streetNumber,
                                streetName = streetName,
                                zipCode = zipCode,
                                city = city
                            )
                        ))
                    }

                    result.success(true)
                }
                "clearCartData" -> {
                    IaModule.clearCartData()
                    result.success(true)
                }
                "logout" -> {
                    IaModule.logout()
                    result.success(true)
                }
                "setServerEnv" -> {
                    // The argument must be a String; unlike the theme, the environment change
                    // triggers no broadcast.
                    IaIsolateData.serverEnv = call.arguments as String
                    result.success(true)
                }
                "setThemeData" -> {
                    // Going through the setter broadcasts themeDataChanged to IaModule listeners.
                    IaIsolateData.themeData = call.arguments as String
                    result.success(true)
                }
                "finishAllActivities" -> {
                    IaModule.finishAllActivities()
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        }

        /**
         * Shared across plugin instances and read by CartData.updateCartAmount. It is null while
         * no engine holds it, and cart totals then reach only the dashboard channel.
         */
        var channel: MethodChannel? = null
    }
}
