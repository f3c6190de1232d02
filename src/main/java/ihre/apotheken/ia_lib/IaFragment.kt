/*
 * Hosts a FlutterFragment in a child container and attaches it to the cached main or dashboard
 * engine, chosen from login state and the route stored in the fragment's arguments. Host callbacks
 * such as back press, new intent, permission results and trim memory are passed on to that child.
 * An observer on IaIsolateData swaps the child when auth state changes, unless activities are
 * being finished. A swap that throws IllegalStateException is retried on the next onResume. The
 * companion keeps the resumed instance, and its create stores the route.
 */
package ihre.apotheken.ia_lib

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import io.flutter.embedding.android.FlutterFragment

class IaFragment : Fragment(R.layout.fragment_ia_lib) {

    // Set when the transaction failed (e.g. after state was saved); retried in onResume.
    private var needsRestore = false

    /**
     * replace removes whatever child was in the container, so a successful swap leaves a single
     * FlutterFragment there.
     */
    private fun showChildFragment(fragment: Fragment) {
        try {
            childFragmentManager.beginTransaction().replace(containerId, fragment)
                .commit()
        } catch (e: IllegalStateException) {
            needsRestore = true
        }
    }

    fun onBackPressed() {
        findFlutterFragment()?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! requires that the fragment was built through create; a missing argument, or one
        // that is not a FlutterRoute, throws here.
        showChildFragment(
            createFlutterFragment(
                loggedIn = IaIsolateData.loggedIn,
                (arguments?.getSerializable(ARG_CHILD_FRAGMENT) as? IaModule.FlutterRoute)!!
            )
        )
        IaIsolateData.addObserver(dataObserver)
    }

    override fun onDestroy() {
        IaIsolateData.removeObserver(dataObserver)
        // The static reference is cleared only if it still points here, so a newer resumed
        // fragment keeps its place.
        if (instance == this) instance = null
        super.onDestroy()
    }

    fun onNewIntent(intent: Intent) {
        findFlutterFragment()?.onNewIntent(intent)
    }

    fun onPostResume() {
        findFlutterFragment()?.onPostResume()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        findFlutterFragment()?.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onResume() {
        // instance is set before super.onResume, marking this fragment as the current one.
        instance = this
        super.onResume()
        if (needsRestore) {
            needsRestore = false
            // The retry reads the current login state, so it reflects any change made while the
            // swap was pending.
            showChildFragment(
                createFlutterFragment(
                    loggedIn = IaIsolateData.loggedIn,
                    (arguments?.getSerializable(ARG_CHILD_FRAGMENT) as? IaModule.FlutterRoute)!!
                )
            )
        }
    }

    fun onTrimMemory(level: Int) {
        findFlutterFragment()?.onTrimMemory(level)
    }

    fun onUserLeaveHint() {
        findFlutterFragment()?.onUserLeaveHint()
    }

    private fun findFlutterFragment(): FlutterFragment? {
        return childFragmentManager.findFragmentById(containerId) as? FlutterFragment
    }

    /**
     * This property is initialized when the fragment is constructed, which is before onCreate
     * registers it.
     */
    private val dataObserver = object : IaViewObserver {
        override fun onAuthStateChange(loggedIn: Boolean, finishActivities: Boolean) {
            // When finishActivities is true, the current child is left unchanged.
            if (!finishActivities) {
                showChildFragment(
                    createFlutterFragment(
                        loggedIn,
                        (arguments?.getSerializable(ARG_CHILD_FRAGMENT) as? IaModule.FlutterRoute)!!
                    )
                )
            }
        }

        override fun onInputBlocked(blocked: Boolean) {}
    }

    companion object {
        var instance: IaFragment? = null
        private val containerId: Int = R.id.flutter_fragment
        const val ARG_CHILD_FRAGMENT = "childFragment"

        fun create(flutterRoute: IaModule.FlutterRoute): IaFragment {
            return IaFragment().apply {
                // A new fragment has no arguments, so a fresh Bundle is made to hold the route.
                arguments = (arguments ?: Bundle()).apply {
                    putSerializable(ARG_CHILD_FRAGMENT, flutterRoute)
                }
            }
        }

        private fun createFlutterFragment(
            loggedIn: Boolean, route: IaModule.FlutterRoute
        ): FlutterFragment {
            // When logged out, every route uses the main engine. When logged in, ONBOARDING keeps
            // the main engine and DASHBOARD uses the dashboard engine; for example, loggedIn=true
            // with DASHBOARD gives dashboardRoute. withCachedEngine expects that id to be in
            // FlutterEngineCache already, which initEngineGroup and setEngines(true) arrange.
            return if (!loggedIn) {
                FlutterFragment.withCachedEngine(IaFlutterEngine.mainEngineId).build()
            } else {
                when (route) {
                    IaModule.FlutterRoute.ONBOARDING -> FlutterFragment.withCachedEngine(IaFlutterEngine.mainEngineId)
                        .build()

                    IaModule.FlutterRoute.DASHBOARD -> FlutterFragment.withCachedEngine(
                        IaFlutterEngine.dashboardRouteEngineId
                    )
                        .build()
                }
            }
        }
    }
}
