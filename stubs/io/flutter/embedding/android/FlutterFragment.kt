/*
 * Stand-in for Flutter's fragment (see stubs/io/flutter/FlutterInjector.kt): it shows a FlutterView
 * attached to a cached engine, and fails on attach when no engine is cached under that id, as
 * Flutter does. Back pops the Dart side's route; the other host callbacks have nothing to tell a
 * stand-in engine.
 */
package io.flutter.embedding.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel

class FlutterFragment : Fragment() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val engineId = requireArguments().getString(ARG_CACHED_ENGINE_ID)!!
        flutterEngine = FlutterEngineCache.getInstance().get(engineId)
            ?: throw IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '$engineId'")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = FlutterView(requireContext(), FlutterSurfaceView(requireContext()))
        view.attachToFlutterEngine(flutterEngine!!)
        return view
    }

    override fun onResume() {
        super.onResume()
        flutterEngine?.lifecycleChannel?.appIsResumed()
    }

    override fun onDestroyView() {
        (view as? FlutterView)?.detachFromFlutterEngine()
        super.onDestroyView()
    }

    fun onBackPressed() {
        flutterEngine?.let { MethodChannel(it.dartExecutor.binaryMessenger, "flutter/navigation").invokeMethod("popRoute", null) }
    }

    fun onNewIntent(intent: Intent) {}

    fun onPostResume() {}

    fun onUserLeaveHint() {}

    fun onTrimMemory(level: Int) {}

    class CachedEngineFragmentBuilder(private val engineId: String) {
        fun build(): FlutterFragment = FlutterFragment().apply {
            arguments = Bundle().apply { putString(ARG_CACHED_ENGINE_ID, engineId) }
        }
    }

    companion object {
        private const val ARG_CACHED_ENGINE_ID = "cached_engine_id"

        @JvmStatic
        fun withCachedEngine(engineId: String) = CachedEngineFragmentBuilder(engineId)
    }
}
