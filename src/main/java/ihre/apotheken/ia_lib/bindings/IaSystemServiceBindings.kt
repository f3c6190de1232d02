/*
 * Routes the Dart side's device-service calls to the service objects. Entries that hand over the
 * channel result let the service answer by itself, which may happen later, for example after a
 * permission screen or an image picker returns. The remaining entries call a service method that
 * returns at once, and the Dart side is answered with its return value.
 */
package ihre.apotheken.ia_lib.bindings

import ihre.apotheken.ia_lib.IaBindings
import ihre.apotheken.ia_lib.services.IaCameraService
import ihre.apotheken.ia_lib.services.IaEncryptionService
import ihre.apotheken.ia_lib.services.IaImagePickerService
import ihre.apotheken.ia_lib.services.IaLocationService
import ihre.apotheken.ia_lib.services.IaPermissionsService
import ihre.apotheken.ia_lib.services.IaScannerService
import ihre.apotheken.ia_lib.services.IaUrlLauncherService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The device services for the Dart side; each call is named after the service member it reaches.
 */
object IaSystemServiceBindings : IaBindings {
    /**
     * The entry names double as the Dart method names; valueOf rejects any other name with
     * IllegalArgumentException.
     */
    @Suppress("EnumEntryName")
    enum class FlutterCall {
        checkCameraServiceStatus, checkGpsServiceStatus, getCurrentLocation,
        checkCameraPermissionsStatus, checkGalleryPermissionsStatus, checkGpsPermissionsStatus,
        requestCameraPermission, requestGalleryPermission, requestGpsPermission,
        pickImageFile, launchUrl, scanImage, encryptString, decryptString
    }

    override fun callHandler(call: MethodCall, result: MethodChannel.Result) {
        when (FlutterCall.valueOf(call.method)) {
            // From here down to pickImageFile the handler does not answer; each service must call
            // success or error on the result itself.
            FlutterCall.checkCameraServiceStatus -> IaCameraService.checkCameraServiceStatus(result)
            FlutterCall.checkGpsServiceStatus -> IaLocationService.checkGpsServiceStatus(result)
            FlutterCall.getCurrentLocation -> IaLocationService.getCurrentLocation(result)
            FlutterCall.checkCameraPermissionsStatus -> IaPermissionsService.checkCameraPermissionsStatus(result)
            FlutterCall.checkGalleryPermissionsStatus -> IaPermissionsService.checkGalleryPermissionsStatus(result)
            FlutterCall.checkGpsPermissionsStatus -> IaPermissionsService.checkGpsPermissionsStatus(result)
            FlutterCall.requestCameraPermission -> IaPermissionsService.requestCameraPermission(result)
            FlutterCall.requestGalleryPermission -> IaPermissionsService.requestGalleryPermission(result)
            FlutterCall.requestGpsPermission -> IaPermissionsService.requestGpsPermission(result)
            FlutterCall.pickImageFile -> IaImagePickerService.pickImageFile(result)
            // The argument must be a non-null String URL, and the service's return value tells the
            // Dart side whether anything opened.
            FlutterCall.launchUrl -> result.success(IaUrlLauncherService.launchUrl(call.arguments as String))
            FlutterCall.scanImage -> {
                // The frame as {imageByteArray: NV21 bytes, imageWidth, imageHeight}.
                val frame = call.arguments as Map<*, *>
                // Each map value is cast to its exact type, so a missing key or a dimension sent
                // as another number type throws before any scanning.
                result.success(
                    IaScannerService.scanImage(
                        frame["imageByteArray"] as ByteArray, frame["imageWidth"] as Int, frame["imageHeight"] as Int
                    )
                )
            }
            // Both directions take and return a String, so Dart can round-trip a value through
            // encryptString and then decryptString.
            FlutterCall.encryptString -> result.success(IaEncryptionService.encryptString(call.arguments as String))
            FlutterCall.decryptString -> result.success(IaEncryptionService.decryptString(call.arguments as String))
        }
    }
}
