/*
 * Stand-in for the Flutter engine cache (see stubs/io/flutter/FlutterInjector.kt): engines stored by
 * id for the whole process.
 */
package io.flutter.embedding.engine

class FlutterEngineCache private constructor() {
    private val engines = HashMap<String, FlutterEngine>()

    fun get(engineId: String): FlutterEngine? = engines[engineId]

    fun put(engineId: String, engine: FlutterEngine) {
        engines[engineId] = engine
    }

    fun remove(engineId: String) {
        engines.remove(engineId)
    }

    companion object {
        private val cache = FlutterEngineCache()

        @JvmStatic
        fun getInstance(): FlutterEngineCache = cache
    }
}
