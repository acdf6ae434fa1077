/*
 * Builds the confetti artwork by decoding twenty drawable resources and resizing them into four
 * groups of five square bitmaps. The result is a list of lists, so a caller picks a group and then
 * a shape within it. All decoding runs synchronously on the calling thread each time the method is
 * called, and nothing is cached between calls. A static fill-style paint is also configured once
 * when the class loads.
 */
package app.alarm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.teltator.alarmclock.R;

import java.util.ArrayList;
import java.util.List;

public class ConfettiShapes {
    /**
     * Static, so one instance is shared across the class; its style is set in the static block
     * below when the class loads.
     */
    private static final Paint fillPaint = new Paint();
    static {
        fillPaint.setStyle(Paint.Style.FILL);
    }
    /**
     * Loads the four groups of confetti shape bitmaps, each scaled to a square.
     *
     * @param bitmapSize the edge length of the square each of the bitmaps will be, in pixels.
     * @param context used for loading resources
     * @return a list of four groups of five shape bitmaps each.
     */
    public static List<List<Bitmap>> createShapeBitmaps(int bitmapSize, Context context) {
        // bitmapSize must be positive, because createScaledBitmap rejects a zero or negative width
        // or height with an IllegalArgumentException.
        final Resources resources = context.getResources();
        List<List<Bitmap>> bitmapsList = new ArrayList<>();
        List<Bitmap> bitmapsList1 = new ArrayList<>();
        List<Bitmap> bitmapsList2 = new ArrayList<>();
        List<Bitmap> bitmapsList3 = new ArrayList<>();
        List<Bitmap> bitmapsList4 = new ArrayList<>();

        // Both target sides are bitmapSize, so a non-square source is stretched into a square: a
        // 40 by 20 source with bitmapSize 30 becomes 30 by 30, shrunk across and stretched one and
        // a half times down. Passing false turns off bilinear filtering, so the scaled pixels keep
        // hard edges.
        bitmapsList1.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape1_1), bitmapSize, bitmapSize, false));
        bitmapsList1.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape1_2), bitmapSize, bitmapSize, false));
        bitmapsList1.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape1_3), bitmapSize, bitmapSize, false));
        bitmapsList1.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape1_4), bitmapSize, bitmapSize, false));
        bitmapsList1.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape1_5), bitmapSize, bitmapSize, false));

        bitmapsList2.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape2_1), bitmapSize, bitmapSize, false));
        bitmapsList2.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape2_2), bitmapSize, bitmapSize, false));
        bitmapsList2.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape2_3), bitmapSize, bitmapSize, false));
        bitmapsList2.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape2_4), bitmapSize, bitmapSize, false));
        bitmapsList2.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape2_5), bitmapSize, bitmapSize, false));

        bitmapsList3.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape3_1), bitmapSize, bitmapSize, false));
        bitmapsList3.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape3_2), bitmapSize, bitmapSize, false));
        bitmapsList3.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape3_3), bitmapSize, bitmapSize, false));
        bitmapsList3.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape3_4), bitmapSize, bitmapSize, false));
        bitmapsList3.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape3_5), bitmapSize, bitmapSize, false));

        bitmapsList4.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape4_1), bitmapSize, bitmapSize, false));
        bitmapsList4.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape4_2), bitmapSize, bitmapSize, false));
        bitmapsList4.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape4_3), bitmapSize, bitmapSize, false));
        bitmapsList4.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape4_4), bitmapSize, bitmapSize, false));
        bitmapsList4.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.shape4_5), bitmapSize, bitmapSize, false));

        // Outer index 0 to 3 follows shape1 to shape4, and inner index 0 to 4 follows the _1 to _5
        // suffix, so group g and shape s come from resource shape(g+1)_(s+1).
        bitmapsList.add(bitmapsList1);
        bitmapsList.add(bitmapsList2);
        bitmapsList.add(bitmapsList3);
        bitmapsList.add(bitmapsList4);
        // A new list is built on every call, so a caller may keep or change it without affecting
        // any other caller.
        return bitmapsList;
    }

}
