/*
 * Hosts a Flutter screen inside an AppCompat activity with its own toolbar. onCreate first picks
 * the Flutter engine from login state and route, then attaches a FlutterFragment bound to that
 * cached engine. Activity callbacks such as intents, results, permissions and memory signals are
 * passed on to the fragment. The activity also watches IaIsolateData: input-block changes guard
 * back navigation and system gestures, and auth changes can close it. When finishing, it
 * unregisters and disposes its engine unless that engine is the shared main or dashboard one; a
 * screen's own engine is destroyed once the screen is.
 */
package ihre.apotheken.ia_lib

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsControllerCompat
import io.flutter.embedding.android.FlutterFragment

abstract class IaActivity : AppCompatActivity(R.layout.activity_ia), IaViewObserver {
    abstract val channelId: String
    abstract val routeId: String

    private lateinit var childFragment: FlutterFragment
    var inputBlocked = false
    lateinit var bindings: IaFlutterEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        // Bindings setup: logged-out users share the main engine, except on these routes.
        val routeException = arrayOf("apofinder", "network", "terms", "privacy")
        if ((IaIsolateData.loggedIn) || (routeException.any { routeId.contains(it) })) {
            // The dashboard engine is reused only when it exists and the route contains
            // "dashboard"; otherwise a new engine is made. For example, a logged-out user on a
            // route containing "terms" gets a new engine, while one on "settings" gets the main
            // engine.
            bindings = IaModule.dashboardBindings?.takeIf { routeId.contains("dashboard") } ?: IaFlutterEngine(routeId, channelId)
        } else {
            bindings = IaModule.mainEngineBindings
        }

        // The theme the host passed to initIhreApothekenSdk.
        setTheme(IaModule.theme)
        super.onCreate(savedInstanceState)

        // Register as observer of the isolate data.
        if (!IaIsolateData.observers.contains(this)) IaIsolateData.addObserver(this)

        // Fragment handling.
        if (!::childFragment.isInitialized) {
            // The fragment looks up its engine by engineId, so bindings must be chosen before this
            // point; the guard above builds it once per instance.
            childFragment = FlutterFragment.withCachedEngine(bindings.engineId).build()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, childFragment).commit()
        }

        // Toolbar / AppBar setup.
        val toolbar = Toolbar(this)
        toolbar.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Index 0 places the toolbar ahead of the layout's existing children.
        findViewById<LinearLayout>(R.id.ia_linear_layout)!!.addView(toolbar, 0)
        setSupportActionBar(toolbar)
        // The up arrow sends android.R.id.home to onOptionsItemSelected.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0.0f
    }

    override fun onNewIntent(intent: Intent) {
        // Each of these callbacks is forwarded to the fragment first, so the Flutter side sees it
        // before the activity's default handling.
        childFragment.onNewIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onPostResume() {
        childFragment.onPostResume()
        super.onPostResume()
    }

    override fun onPause() {
        // Teardown runs only on a real exit, not on an ordinary pause. The main and dashboard
        // engines are kept because other screens share them.
        if (isFinishing) {
            // Remove observer from isolate data.
            IaIsolateData.removeObserver(this)

            // Release the Flutter engine unless it is a shared one.
            if (bindings != IaModule.mainEngineBindings && bindings != IaModule.dashboardBindings) bindings.dispose()
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change destroys the activity without finishing it, so onPause released
        // nothing; the new instance registers and builds its own. The screen's own engine is
        // destroyed only here, once the fragment's view has let go of it.
        IaIsolateData.removeObserver(this)
        if (!bindings.isShared) {
            if (!isFinishing) bindings.dispose()
            bindings.engine.destroy()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While input is blocked, back presses are dropped.
        if (!inputBlocked) super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation is ignored while input is blocked.
            android.R.id.home -> if (!inputBlocked) finish()
        }

        // Every item is reported as handled, not only home.
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        childFragment.onActivityResult(requestCode, resultCode, data)
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        childFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onUserLeaveHint() {
        childFragment.onUserLeaveHint()
        super.onUserLeaveHint()
    }

    override fun onTrimMemory(level: Int) {
        childFragment.onTrimMemory(level)
        super.onTrimMemory(level)
    }

    override fun onLowMemory() {
        childFragment.onLowMemory()
        super.onLowMemory()
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = 0x00000fff

        // On API 26 and below, the status bar gets a partly transparent black. Newer versions
        // request light bar appearance, so the bar icons draw dark.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            window.statusBarColor = Color.argb(77, 0, 0, 0)
        } else {
            window.statusBarColor = 0x000000ff

            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = true
        }
    }

    @Suppress("Deprecation")
    override fun onInputBlocked(blocked: Boolean) {
        // Both back handling and up navigation read this flag.
        inputBlocked = blocked

        // Gesture exclusion rects exist only from API 29, so older devices just keep the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (blocked) {
                // Above API 29 the bounds come from currentWindowMetrics. API 29 reads the display
                // metrics instead.
                val (w, h) = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    windowManager.currentWindowMetrics.bounds.let { Pair(it.width(), it.height()) }
                } else {
                    DisplayMetrics().let { windowManager.defaultDisplay.getMetrics(it); Pair(it.widthPixels, it.heightPixels) }
                }

                // One rect over the whole window asks the system to hold back edge gestures
                // everywhere. For example, a 1080×2340 window gives Rect(0, 0, 1080, 2340).
                window.setSystemGestureExclusionRects(arrayListOf(Rect(0, 0, w, h)))
            } else {
                // An empty list removes every exclusion set earlier.
                window.setSystemGestureExclusionRects(arrayListOf())
            }
        }
    }

    override fun onAuthStateChange(loggedIn: Boolean, finishActivities: Boolean) {
        // loggedIn is not used here; the activity closes only when told to.
        if (finishActivities) finish()
    }
}
