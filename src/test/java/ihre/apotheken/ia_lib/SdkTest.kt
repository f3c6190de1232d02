package ihre.apotheken.ia_lib

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import device.keystore.AndroidKeyStoreProvider
import ihre.apotheken.ia_lib.activities.IaCheckoutActivity
import ihre.apotheken.ia_lib.activities.IaProductDetailsActivity
import ihre.apotheken.ia_lib.services.IaImagePickerService
import ihre.apotheken.ia_lib.services.IaPermissionsService
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.DartReply
import io.flutter.plugin.common.MethodCall
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * The SDK's state lives in objects that outlast a test, so each test starts from a blank state,
 * with the device keystore in place, as a host app on a device would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun blankState() {
        AndroidKeyStoreProvider.install()
        IaIsolateData.observers.clear()
        IaModule.channels.clear()
        IaModule.dashboardBindings = null
        IaModule.mutableOnboarded.value = false
        IaLibPlugin.channel = null
        IaIsolateData.apply {
            loggedIn = false
            hostAppAccessKey = null
            hostAppProvider = null
            serverEnv = null
            themeData = null
            appActivityLogs = ArrayList()
            memoryLogs = ArrayList()
            networkLogs.clear()
            clearValues()
        }
        IaIsolateData.CartData.apply {
            hostAppPrescriptionsCode = null
            hostAppSupplementaryInfo = null
            orderSignature.value = null
        }
        IaProductDetailsActivity.pznArg = null
        IaCheckoutActivity.didLaunchCheckout = false
        IaImagePickerService.mutablePickedImage.value = null
        IaPermissionsService.mutablePermissionStatus.value = null
        FlutterEngineCache.getInstance().remove(IaFlutterEngine.dashboardRouteEngineId)
    }

    fun startSdk(): IhreApothekenSdk = initIhreApothekenSdk("access-key", app, "pharmacy-1")

    /** Logs in as the Dart side does. */
    fun logIn() = mainDart.callFromDart("mainChannel", "setLoggedIn", true)

    val mainDart: BinaryMessenger get() = IaModule.mainEngineBindings.engine.dartExecutor.binaryMessenger
    val dashboardDart: BinaryMessenger get() = IaModule.dashboardBindings!!.engine.dartExecutor.binaryMessenger

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun nextStarted(): Intent = shadowOf(app).nextStartedActivity!!

    /** Opens the screen that was started last, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> startedScreen(): ActivityController<T> {
        val intent = nextStarted()
        val screen = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(screen, intent).setup()
    }

    fun <T : Activity> openStarted(): T = startedScreen<T>().get()

    /** Lets work on the main looper and on other threads run until the Dart side has its answer. */
    fun awaitAnswer(reply: DartReply): DartReply {
        repeat(250) {
            idle()
            if (reply.answered) return reply
            Thread.sleep(20)
        }
        throw AssertionError("No answer")
    }

    /** Whether [engine] has been destroyed since: a destroyed engine detaches its plugins. */
    fun destroyedLater(engine: FlutterEngine): () -> Boolean {
        var detached = false
        engine.plugins.add(object : FlutterPlugin {
            override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
            override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) { detached = true }
        })
        return { detached }
    }

    fun lastOn(dart: BinaryMessenger, channel: String): MethodCall = dart.invokedOnDart(channel).last()
}
