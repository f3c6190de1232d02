/*
 * Shows the main Flutter engine inside a platform view. It binds its own FlutterView on attach,
 * unbinds it on detach, and releases nothing in dispose.
 */
package app.bridge

import android.view.View
import ihre.apotheken.ia_lib.IaModule
import io.flutter.embedding.android.FlutterSurfaceView
import io.flutter.embedding.android.FlutterView
import io.flutter.plugin.platform.PlatformView

class MainEnginePlatformView : PlatformView {
  private val view =
    FlutterView(IaModule.appContext, FlutterSurfaceView(IaModule.appContext))

  override fun getView(): View = view

  override fun onFlutterViewAttached(flutterView: View) {
    super.onFlutterViewAttached(flutterView)
    // Unlike DashboardPlatformView, there is no fallback here: the main engine is always used.
    val engine = IaModule.mainEngineBindings.engine
    view.attachToFlutterEngine(engine)
    engine.lifecycleChannel.appIsResumed()
  }

  override fun onFlutterViewDetached() {
    super.onFlutterViewDetached()
    view.detachFromFlutterEngine()
  }

  override fun dispose() {
  }

}
