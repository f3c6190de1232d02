/*
 * Reports camera availability to the Dart side, always answering true without any check.
 */
package ihre.apotheken.ia_lib.services

import io.flutter.plugin.common.MethodChannel

object IaCameraService {
    fun checkCameraServiceStatus(result: MethodChannel.Result) {
        result.success(true)
    }
}
