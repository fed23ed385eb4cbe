// Stand-in for QRGenerator (androidmads.library.qrgenearator), which no registry here serves: only the
// members Petram calls. The QR code is made by ZXing.
package androidmads.library.qrgenearator

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Encodes [data] as a square QR code [dimension] pixels wide. Petram only encodes plain text
 * ("TEXT_TYPE"), which is encoded as given; the [bundle] of other content types is not read.
 */
@Suppress("UNUSED_PARAMETER")
class QRGEncoder(private val data: String, bundle: Bundle?, type: String, private val dimension: Int) {
    fun encodeAsBitmap(): Bitmap {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, dimension, dimension, hints)
        val pixels = IntArray(matrix.width * matrix.height) { index ->
            if (matrix.get(index % matrix.width, index / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
