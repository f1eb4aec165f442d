/*
 * Converts between Bitmap and Base64 text so images can be kept in the database's text picture
 * column and shown again; output of bitmapToString is what stringToBitmap expects.
 */
package com.torletix.kyccapture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class kyc_utility {

    // Convert Bitmap to String
    public String bitmapToString(Bitmap image){
        String base64Image;
        ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 100, ByteStream);
        byte [] byteArray = ByteStream.toByteArray();
        // DEFAULT inserts line breaks, which decoding with DEFAULT accepts.
        base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return base64Image;
    }

    // Convert String to Bitmap
    public Bitmap stringToBitmap(String encodedImage){
        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
        // Returns null when the decoded bytes are not an image.
        Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return image;
    }
}
