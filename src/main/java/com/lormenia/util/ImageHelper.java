/*
 * Composes two bitmaps: the first is stretched to 190 by 190, and the second is drawn on top at
 * its own size, 20 pixels right and down.
 */
package com.lormenia.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class ImageHelper {

    /**
     * 将bitmap合并
     *
     * @param first  源图片
     * @param second 用来覆盖的图片
     * @return 合并后的图片
     */
    public static Bitmap mergeBitmap(Bitmap first, Bitmap second) {
        // With no base image, the overlay is returned as is, not resized to 190 by 190.
        if (first == null) {
            return second;
        }
        //缩放底部图片，便于与前面的图片合并
        Bitmap base = shrinkBitmap(first);
        //创建合并用的bitmap
        Bitmap bitmap = Bitmap.createBitmap(190, 190, base.getConfig());
        Canvas cv = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        //绘制基底图片
        cv.drawBitmap(base, matrix, null);
        //绘制上层图片
        cv.drawBitmap(second, 20, 20, null);
        return bitmap;

    }

    /**
     * 缩放图片大小
     *
     * @param bm 位图
     * @return 缩放后的图片
     */
    public static Bitmap shrinkBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int newWidth = 190;
        int newHeight = 190;
        // Width and height scale independently, so the aspect ratio is not kept: 380 by 190 scales
        // by 0.5 and 1.0 to 190 by 190.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;


        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
    }

}
