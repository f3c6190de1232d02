/*
 * Collects IaImagePickerService.pickedImage through an ImagePickCollector bound to the result and
 * the given scope; the call suspends while collecting.
 */
package app.services

import ihre.apotheken.ia_lib.services.IaImagePickerService
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope

class PickedImageCollectorJob(private val result: MethodChannel.Result) {

  suspend fun collect(scope: CoroutineScope) {
    IaImagePickerService.pickedImage.collect(ImagePickCollector(result, scope))
  }

}
