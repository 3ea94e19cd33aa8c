/*
 * Turns a bitmap into JPEG bytes for a square image. It copies the top-left square, whose side is
 * the shorter edge, into a new bitmap and compresses that at quality 100. For example, a 300×200
 * source gives a 200×200 crop taken from (0,0) to (200,200).
 */
package com.fendabex.android.invest.wxapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class SquareJpegCompressor {

    public static byte[] compressToJpeg(Bitmap sourceImage, boolean destroyOriginal)
    {
        Bitmap bitmap;
        int width;

        // crop to a square using the shorter side
        if (sourceImage.getHeight() > sourceImage.getWidth()){
            width =sourceImage.getWidth();
        } else {
            width =sourceImage.getHeight();
        }

        // RGB_565 stores no alpha, so any transparency in the source is lost in the square copy.
        bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565);
        Canvas scaleCanvas = new Canvas(bitmap);

        for (;;)
        {
            scaleCanvas.drawBitmap(sourceImage, new Rect(0, 0, width, width), new Rect(0, 0, width, width), null);

            // When destroyOriginal is true, the caller's bitmap is recycled right after drawing
            // and must not be used afterward.
            if (destroyOriginal)
                sourceImage.recycle();

            ByteArrayOutputStream output = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            // The square bitmap is recycled once compressed; only the byte array leaves this
            // method.
            bitmap.recycle();

            byte[] ba = output.toByteArray();

            try {
                output.close();
                return ba;
            } catch (Exception e) {
                width = sourceImage.getHeight();
            }
        }
    }
}
