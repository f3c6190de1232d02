package ihre.apotheken.ia_lib

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.YuvImage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.OutputStream

/**
 * Robolectric, the Android host here, has no JPEG encoder behind YuvImage (a device's libjpeg): this
 * shadow converts the NV21 frame to colours and lets the bitmap's own JPEG encoder write it.
 */
@Implements(YuvImage::class)
class ShadowYuvImageToJpeg {
    @RealObject
    private lateinit var image: YuvImage

    @Implementation
    fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        val nv21 = image.yuvData
        val width = image.width
        val colors = IntArray(rectangle.width() * rectangle.height())
        for (y in rectangle.top until rectangle.bottom) for (x in rectangle.left until rectangle.right) {
            val luma = nv21[y * width + x].toInt() and 0xFF
            val chroma = width * image.height + y / 2 * width + x / 2 * 2
            val v = (nv21[chroma].toInt() and 0xFF) - 128
            val u = (nv21[chroma + 1].toInt() and 0xFF) - 128
            fun channel(value: Double) = value.toInt().coerceIn(0, 255)
            colors[(y - rectangle.top) * rectangle.width() + x - rectangle.left] =
                Color.rgb(channel(luma + 1.402 * v), channel(luma - 0.344 * u - 0.714 * v), channel(luma + 1.772 * u))
        }
        return Bitmap.createBitmap(colors, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
}
