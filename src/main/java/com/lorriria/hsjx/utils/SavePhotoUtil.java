/*
 * Writes a bitmap into the shared image collection as a full-quality JPEG, named from the current
 * time. It then calls exactly one callback method: success only when a row was inserted and the
 * write finished without throwing.
 */
package com.lorriria.hsjx.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

public class SavePhotoUtil {

    public interface SaveToSystemCallback {
        void success();

        void fail();
    }

    public void saveToSystemGallery(Context context, Bitmap bitmap, SaveToSystemCallback callback) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "img_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = context.getContentResolver();
        // Any exception during the insert or the write is only printed; saved stays false, so the
        // caller hears fail().
        boolean saved = false;
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream os = resolver.openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                }
                saved = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (saved) {
            callback.success();
        } else {
            callback.fail();
        }
    }
}
