/*
 * Stand-in for the Flutter binding that hands a plugin its host activity (see
 * stubs/io/flutter/FlutterInjector.kt).
 */
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

class ActivityPluginBinding(val activity: Activity)
