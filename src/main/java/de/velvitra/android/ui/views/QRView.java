package de.velvitra.android.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import timber.log.Timber;

/**
 * Shows a text as a QR code, black on white.
 */
public class QRView extends ImageView {

    /** Edge length of the code in dp, quiet zone included. */
    private static final int SIZE_DP = 200;

    public QRView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    /**
     * Renders content as a QR code. If it can't be encoded, the view is left empty.
     */
    public void setContent(String content) {
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);

        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            Timber.w(e, "Encoding QR code failed");
            setImageDrawable(null);
            return;
        }

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        setImageBitmap(bitmap);
    }
}
