/*
 * Turns base64 text into a Bitmap and reports it through a callback. It calls success with the
 * image, or fail when the text is not valid base64 or the bytes do not decode to an image.
 */
package com.lorriria.hsjx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class StringToBitMap {

    public interface StringToBitmapCallbace {
        void success(Bitmap bitmap);

        void fail();
    }

    /**
     * Decodes a base64 image, with or without a "data:...;base64," prefix.
     */
    public void stringtoBitmap(String string, StringToBitmapCallbace callback) {
        if (string.startsWith("data:")) {
            // For "data:image/png;base64,AAAA" only what follows the first comma, "AAAA", is
            // decoded.
            string = string.substring(string.indexOf(',') + 1);
        }
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            callback.success(bitmap);
        } else {
            callback.fail();
        }
    }
}
