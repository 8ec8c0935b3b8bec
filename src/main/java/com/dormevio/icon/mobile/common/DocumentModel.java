/*
 * Holds a cached document with its raw bytes and decodes those bytes into a bitmap, either sampled
 * down by byte size or scaled to a fixed width.
 */
package com.dormevio.icon.mobile.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.joda.time.DateTime;

public class DocumentModel {
    public String documentToken;
    public String type;
    public String offenderCode;
    public byte[] bytes;
    public int size;
    public DateTime accessedDate;
    public DateTime enteredDate;
    public boolean requiresReauthentication;
    public String message;

    /**
     * Larger payloads decode with coarser sampling; for example, 300,000 bytes gives inSampleSize
     * 2, which is half width and half height. Values 0 and 1 both decode at full size.
     */
    public Bitmap asBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (bytes.length < 125000) {
            options.inSampleSize = 0;
        } else if (bytes.length < 250000) {
            options.inSampleSize = 1;
        } else if (bytes.length < 500000) {
            options.inSampleSize = 2;
        } else if (bytes.length < 1000000) {
            options.inSampleSize = 3;
        } else {
            options.inSampleSize = 4;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

    }

    public Bitmap resizeImage(){
        Bitmap bitmap = asBitmap();
        if (bitmap == null) {
            return null;
        }

        // A fixed 300-pixel width keeps the aspect ratio, so a 1200x900 bitmap becomes 300x225.
        int width = 300;
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
}
