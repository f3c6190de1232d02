/*
 * Shows a Flutter engine inside a platform view. One FlutterView, built on the module's app
 * context, is bound to an engine when attached and unbound when detached, and dispose releases
 * nothing.
 */
package app.bridge

import android.view.View
import ihre.apotheken.ia_lib.IaModule
import io.flutter.embedding.android.FlutterSurfaceView
import io.flutter.embedding.android.FlutterView
import io.flutter.plugin.platform.PlatformView

class DashboardPlatformView : PlatformView {

  private val view =
    FlutterView(IaModule.appContext, FlutterSurfaceView(IaModule.appContext))

  override fun getView(): View = view

  override fun onFlutterViewAttached(flutterView: View) {
    super.onFlutterViewAttached(flutterView)
    // Use the dashboard engine when present, otherwise the main engine.
    val engine = IaModule.dashboardBindings?.engine ?: IaModule.mainEngineBindings.engine
    view.attachToFlutterEngine(engine)
    // Reports the resumed lifecycle state right after attaching, so the engine sees its app as
    // active.
    engine.lifecycleChannel.appIsResumed()
  }

  override fun onFlutterViewDetached() {
    super.onFlutterViewDetached()
    view.detachFromFlutterEngine()
  }

  override fun dispose() {
  }

}
