/*
 * Builds each dashboard platform view as a new DashboardPlatformView, ignoring the context, view
 * id and creation arguments, and decoding arguments with the standard message codec.
 */
package ihre.apotheken.ia_lib

import app.bridge.DashboardPlatformView

import android.content.Context

import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class IaFlutterPlatformViewDashboardFactory :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(
        context: Context,
        viewId: Int,
        args: Any?
    ): PlatformView {
        return DashboardPlatformView()
    }
}
