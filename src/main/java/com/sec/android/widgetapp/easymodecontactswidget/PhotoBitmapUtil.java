/*
 * Builds photo_width by photo_height bitmaps cut to the shape of the mask drawable, either a
 * default picture for contacts without a photo or any supplied image. Both paths scale the source
 * and the mask to the same size without filtering. They then draw the source and draw the mask
 * over it with DST_IN, so only the parts under opaque mask pixels remain.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * contact photo Util class
 */
public class PhotoBitmapUtil {




    static int[] colors = new int[] {

        0xff8DA6C8,
        0xffCFC087,
        0xff91A46B,
        0xff8BB6B5,
        0xffD19B8D
    };

    public static Bitmap getMaskBitmap(Context context) {

        // Decodes the mask at its resource size; callers scale it themselves.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.easy_contacts_img_mask);
    }

    public static Bitmap createDefaultPhoto(Context context, long contactId, String contactName) {


        int w = context.getResources().getDimensionPixelSize(R.dimen.photo_width);
        int h = context.getResources().getDimensionPixelSize(R.dimen.photo_height);

        Bitmap defaultPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.easy_contacts_img_default);
        // Scaling with filter false uses nearest-neighbour sampling.
        defaultPhoto = Bitmap.createScaledBitmap(defaultPhoto, w, h, false);

        Bitmap mask = getMaskBitmap(context);

        mask = Bitmap.createScaledBitmap(mask, w, h, false);

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(defaultPhoto, 0, 0, null); 

        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        // DST_IN keeps the picture already drawn and multiplies its alpha by the mask's alpha, so
        // fully transparent mask pixels clear the result there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        canvas.drawBitmap(result, 0, 0, null);


        return result;
    }

    public static Bitmap applyMask(Context context, Bitmap image){

        int w = context.getResources().getDimensionPixelSize(R.dimen.photo_width);
        int h = context.getResources().getDimensionPixelSize(R.dimen.photo_height);

        // Scaling ignores aspect ratio, so a 300x150 image is stretched to fill the whole width by
        // height box.
        image = Bitmap.createScaledBitmap(image, w, h, false);

        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.easy_contacts_img_mask);
        mask = Bitmap.createScaledBitmap(mask, w, h, false);

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, null); 

        Paint paint = new Paint();
        paint.setFilterBitmap(false);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        canvas.drawBitmap(result, 0, 0, null);

        return result;
    }
}
