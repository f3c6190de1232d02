/*
 * Answers a pending permission request with the first non-null granted value, then clears the
 * shared permission status and cancels the scope.
 */
package app.services

import ihre.apotheken.ia_lib.services.IaPermissionsService
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

class PermissionResultCollector(
  private val result: MethodChannel.Result,
  private val scope: CoroutineScope
) : FlowCollector<Boolean?> {
  override suspend fun emit(value: Boolean?) {
    // Null values are skipped, which leaves the request open.
    if (value != null) {
      result.success(value)
      IaPermissionsService.mutablePermissionStatus.value = null
      scope.cancel()
    }
  }
}
