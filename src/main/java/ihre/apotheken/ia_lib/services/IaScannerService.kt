/*
 * Decodes a Data Matrix code from one NV21 camera frame and returns its text, or null when none is
 * read. The frame is compressed to JPEG at quality 100, decoded to a Bitmap and read as ARGB
 * pixels. Those pixels go to ZXing through a luminance source and hybrid binarizer.
 */
package ihre.apotheken.ia_lib.services

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.datamatrix.DataMatrixReader
import java.io.ByteArrayOutputStream

object IaScannerService {

    /**
     * A single reader is shared by all calls and reset after each successful decode.
     */
    private val dataMatrixReader = DataMatrixReader()

    fun scanImage(imageByteArray: ByteArray, imageWidth: Int, imageHeight: Int): String? {
        // The bytes must be NV21 data for imageWidth × imageHeight; null strides let YuvImage use
        // its default row layout.
        val yuvImage = YuvImage(imageByteArray, ImageFormat.NV21, imageWidth, imageHeight, null)

        val output = ByteArrayOutputStream()
        yuvImage.compressToJpeg(Rect(0, 0, imageWidth, imageHeight), 100, output)

        val byteArray: ByteArray = output.toByteArray()
        val bitmap: Bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)

        // One int per pixel, for example 640 × 480 = 307200 entries.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        val luminanceSource = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val binaryBitmap = BinaryBitmap(HybridBinarizer(luminanceSource))

        return try {
            val decodeResult = dataMatrixReader.decode(binaryBitmap)
            dataMatrixReader.reset()
            decodeResult.text
        } catch (e: NotFoundException) {
            null
        } catch (e: ChecksumException) {
            null
        } catch (e: FormatException) {
            null
        }
    }
}
