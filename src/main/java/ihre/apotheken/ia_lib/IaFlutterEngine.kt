/*
 * Wraps a Flutter engine started from a shared engine group at the Dart entrypoint named by
 * engineId, caches it under that id, and can open a method channel that is listed in
 * IaModule.channels. Calls on that channel go first to the library-support, isolate-data, activity
 * and system-service handlers whose FlutterCall names match, then to the optional custom handler,
 * and otherwise get notImplemented. initEngineGroup must run before any instance is built, since
 * init reads engines and bundlePath. setEngines then builds or disposes the dashboard engine as
 * login state changes and publishes that state.
 */
package ihre.apotheken.ia_lib

import app.bridge.ActivityCallHandler
import app.bridge.IsolateDataCallHandler
import app.bridge.LibrarySupportCallHandler
import app.bridge.SystemServiceCallHandler
import ihre.apotheken.ia_lib.bindings.IaActivityBindings
import ihre.apotheken.ia_lib.bindings.IaIsolateDataBindings
import ihre.apotheken.ia_lib.bindings.IaLibrarySupportBindings
import ihre.apotheken.ia_lib.bindings.IaSystemServiceBindings

import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.FlutterEngineGroup
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

data class IaFlutterEngine(
    val engineId: String, val channelId: String? = null, var callHandler: ((call: MethodCall, result: MethodChannel.Result) -> Unit)? = null
) {
    var engine: FlutterEngine
    var channel: MethodChannel?

    init {
        // engineId serves as both the Dart function the engine runs and the key it is cached
        // under.
        engine = engines.createAndRunEngine(
            IaModule.appContext,
            DartExecutor.DartEntrypoint(bundlePath, engineId)
        )
        // Without a channelId there is no channel, so nothing is registered in IaModule.channels
        // and calls from Dart have no handler.
        channel = if (channelId == null) null else MethodChannel(
            engine.dartExecutor.binaryMessenger,
            channelId
        )
        channel?.setMethodCallHandler(::handleMethodCall)
        FlutterEngineCache.getInstance()
            .put(engineId, engine)
        channel?.let {
            // The contains check keeps IaModule.channels free of duplicates.
            if (!IaModule.channels.contains(it))
                IaModule.channels.add(it)
        }
    }

    // Library bindings take precedence; anything else goes to the custom handler.
    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The map is rebuilt on every call. Each key is the list of enum names that one binding
        // accepts. mapOf keeps insertion order, so if two lists share a name, the earlier entry
        // wins.
        val handlers = mapOf(
            IaLibrarySupportBindings.FlutterCall.entries.map { it.name } to LibrarySupportCallHandler(
                IaLibrarySupportBindings
            ),
            IaIsolateDataBindings.FlutterCall.entries.map { it.name } to IsolateDataCallHandler(
                IaIsolateDataBindings
            ),
            IaActivityBindings.FlutterCall.entries.map { it.name } to ActivityCallHandler(
                IaActivityBindings
            ),
            IaSystemServiceBindings.FlutterCall.entries.map { it.name } to SystemServiceCallHandler(
                IaSystemServiceBindings
            )
        )
        handlers.forEach { (key, handler) ->
            if (key.contains(call.method)) {
                handler.invoke(call, result)
                // forEach is inline, so this return leaves handleMethodCall itself and skips the
                // fallback below.
                return
            }
        }
        // invoke returns Unit, never null, so the elvis replies notImplemented only when
        // callHandler is null.
        callHandler?.invoke(call, result) ?: result.notImplemented()
    }

    /** The main and dashboard engines, which screens, fragments and platform views share. */
    val isShared: Boolean get() = engineId in setOf(mainEngineId, dashboardRouteEngineId)

    /**
     * Unhooks and unregisters the channel. A shared engine stays cached for other views, and a
     * non-shared one is only removed from the cache; destroy is not called here.
     */
    fun dispose() {
        channel?.let {
            it.setMethodCallHandler(null)
            IaModule.channels.remove(it)
        }
        if (!isShared) {
            FlutterEngineCache.getInstance().remove(engineId)
        }
    }

    companion object {
        const val mainEngineId = "mainRoute"
        const val dashboardRouteEngineId = "dashboardRoute"
        /**
         * Both are set by initEngineGroup; reading them earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var engines: FlutterEngineGroup
        lateinit var bundlePath: String

        fun initEngineGroup() {
            engines = FlutterEngineGroup(IaModule.appContext)
            this.bundlePath = FlutterInjector.instance().flutterLoader().findAppBundlePath()
            // The main engine and its channel are created here, whatever the login state.
            IaModule.mainEngineBindings = IaFlutterEngine(
                engineId = mainEngineId, channelId = "mainChannel"
            )
        }

        fun setEngines(loggedIn: Boolean) {
            // After this clear, only a dashboard channel is put back, and only on login, so the
            // main channel is no longer listed.
            IaModule.channels.clear()
            if (loggedIn) {
                // A repeated login keeps the dashboard engine. The one a logout left cached is
                // destroyed before its successor replaces it, unless a screen still shows it.
                FlutterEngineCache.getInstance().get(dashboardRouteEngineId)?.takeIf { dropped ->
                    IaModule.dashboardBindings == null && IaIsolateData.observers.none { (it as? IaActivity)?.bindings?.engine == dropped }
                }?.destroy()
                // Surviving dashboard bindings just have their channel listed again. Otherwise a
                // new engine is built, and its cache put replaces the old entry under the same id.
                // The !! holds because dashboard engines are always made with a channelId.
                IaModule.dashboardBindings = IaModule.dashboardBindings?.also { IaModule.channels.add(it.channel!!) } ?: IaFlutterEngine(
                    engineId = dashboardRouteEngineId, channelId = "dashboardChannel"
                )
            } else {
                // The dashboard id is shared, so dispose leaves its engine in the cache; the login
                // branch above then finds it there.
                IaModule.dashboardBindings?.dispose()
                IaModule.dashboardBindings = null
            }
            // The value is written only when it differs from loggedIn.
            if (IaModule.mutableOnboarded.value != loggedIn) {
                IaModule.mutableOnboarded.value = loggedIn
            }
        }
    }
}
