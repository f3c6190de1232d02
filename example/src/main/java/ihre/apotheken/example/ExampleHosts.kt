/*
 * A short example of the SDK's two kinds of host, run under Robolectric (the Android host here):
 * a Flutter host app that attaches IaLibPlugin and calls it as its Dart side would, and an Android
 * host app that starts the SDK with initIhreApothekenSdk and opens its screens. It prints the
 * screens that opened and the plugin's answers. Robolectric's JUnit runner is only its launcher.
 */
package ihre.apotheken.example

import android.app.Activity
import android.os.Bundle
import device.keystore.AndroidKeyStoreProvider
import ihre.apotheken.ia_lib.IaActivity
import ihre.apotheken.ia_lib.IaLibPlugin
import ihre.apotheken.ia_lib.initIhreApothekenSdk
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.system.exitProcess

fun main() {
    val result = JUnitCore().run(ExampleHosts::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ExampleHosts {

    /** An Android host app's screen: it starts the SDK and opens the onboarding and the dashboard. */
    class AndroidHostActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val sdk = initIhreApothekenSdk("example-access-key", applicationContext, "example-pharmacy")
            sdk.startOnboardingActivity()
            sdk.startDashboardActivity()
        }
    }

    @Test
    fun run() {
        // The device's keystore, which the SDK's encryption needs.
        AndroidKeyStoreProvider.install()

        println("Flutter host app: IaLibPlugin attached to its engine and activity")
        val flutterActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val engine = FlutterEngine(flutterActivity)
        engine.plugins.add(IaLibPlugin())
        engine.plugins.attachToActivity(flutterActivity)
        val dart = engine.dartExecutor.binaryMessenger
        for ((method, arguments) in listOf(
            "init" to mapOf("accessKey" to "example-access-key", "pharmacyId" to "example-pharmacy"),
            "startDashboardActivity" to null
        )) {
            val reply = dart.callFromDart("ia_mobile_lib", method, arguments)
            println("  \"$method\" answered ${reply.value ?: reply.errorMessage}")
        }
        openStartedScreens()

        println("Android host app: initIhreApothekenSdk, then startOnboardingActivity and startDashboardActivity")
        Robolectric.buildActivity(AndroidHostActivity::class.java).setup()
        openStartedScreens()
    }

    /** Opens the screens that were started, as Android would, and prints each. */
    private fun openStartedScreens() {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        for (intent in generateSequence { application.nextStartedActivity }.toList().reversed()) {
            @Suppress("UNCHECKED_CAST")
            val screenClass = Class.forName(intent.component!!.className) as Class<out IaActivity>
            val screen = Robolectric.buildActivity(screenClass, intent).setup().get()
            println("  opened ${screenClass.simpleName} on engine ${screen.bindings.engineId}, channel ${screen.bindings.channelId}")
        }
    }
}
