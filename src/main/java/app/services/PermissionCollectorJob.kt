/*
 * Collects IaPermissionsService.permissionGranted in the caller's scope, handing each value to a
 * PermissionResultCollector that answers the result.
 */
package app.services

import ihre.apotheken.ia_lib.services.IaPermissionsService
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope

class PermissionCollectorJob(private val result: MethodChannel.Result) {

  suspend fun collect(scope: CoroutineScope) {
    IaPermissionsService.permissionGranted.collect(PermissionResultCollector(result, scope))
  }

}
