/*
 * Answers a pending Flutter call with the first non-null picked-image value, then clears the
 * shared picked image and cancels the given scope.
 */
package app.services

import ihre.apotheken.ia_lib.services.IaImagePickerService
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

class ImagePickCollector(
  private val result: MethodChannel.Result,
  private val scope: CoroutineScope
) : FlowCollector<String?> {

  override suspend fun emit(value: String?) {
    // A null value means nothing has been picked yet, so this collector keeps waiting.
    if (value != null) {
      // An empty value is reported to Flutter as null.
      if (value.isEmpty()) {
        result.success(null)
      } else {
        result.success(value)
      }
      IaImagePickerService.mutablePickedImage.value = null
      // Cancelling the scope stops further values reaching this collector when collection runs in
      // that scope.
      scope.cancel()
    }
  }

}
