/*
 * Stand-in for the Flutter engine cache (see stubs/io/flutter/FlutterInjector.kt): engines stored by
 * id for the whole process.
 */
package io.flutter.embedding.engine

class FlutterEngineCache private constructor() {
    private val engines = HashMap<String, FlutterEngine>()

    fun contains(engineId: String): Boolean = engines.containsKey(engineId)

    fun get(engineId: String): FlutterEngine? = engines[engineId]

    fun put(engineId: String, engine: FlutterEngine?) {
        if (engine == null) engines.remove(engineId) else engines[engineId] = engine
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
