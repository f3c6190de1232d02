/*
 * Stand-in for Flutter's rendering surface (see stubs/io/flutter/FlutterInjector.kt); nothing is
 * rendered here.
 */
package io.flutter.embedding.android

import android.content.Context
import android.view.SurfaceView

class FlutterSurfaceView(context: Context) : SurfaceView(context)
