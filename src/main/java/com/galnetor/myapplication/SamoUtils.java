package com.galnetor.myapplication;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers for the players' backgrounds, and the player bar's size.
 */
public class SamoUtils {

    /**
     * The file in the app's own storage that keeps the image stored under this name.
     */
    public static File getOutputMediaFile(Context context, String name) {
        File folder = new File(context.getFilesDir(), "images");
        folder.mkdirs();
        return new File(folder, name + ".png");
    }

    /**
     * Writes the bitmap as a PNG to getOutputMediaFile(context, name); a failed write is only
     * logged, so the image is made again next time.
     */
    public static void storeImage(Bitmap image, String name, Context context) {
        File file = getOutputMediaFile(context, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("SamoUtils", "Could not store " + file, e);
        }
    }

    /**
     * Returns a new bitmap: the picture scaled by scale, then every channel averaged over a
     * square of radius pixels on each side (a horizontal and a vertical box blur), clamped at the
     * edges.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius, Context context) {
        int width = Math.max(1, Math.round(sentBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(sentBitmap.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] blurred = new int[pixels.length];
        boxBlur(pixels, blurred, width, height, radius, 1, width);
        boxBlur(blurred, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs every line of source into target: a line has length pixels, step apart, and the
     * lines start lineStep apart.
     */
    private static void boxBlur(int[] source, int[] target, int length, int lines, int radius,
                                int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, source[start + clamp(i, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                target[start + i * step] = (sum[0] / window) << 24 | (sum[1] / window) << 16
                        | (sum[2] / window) << 8 | sum[3] / window;
                add(sum, source[start + clamp(i - radius, length) * step], -1);
                add(sum, source[start + clamp(i + radius + 1, length) * step], 1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        for (int channel = 0; channel < 4; channel++) {
            sum[channel] += sign * ((color >>> (24 - 8 * channel)) & 0xff);
        }
    }

    private static int clamp(int index, int length) {
        return Math.min(length - 1, Math.max(0, index));
    }

    /**
     * Gives the fragment's view this width and height; height 0 hides the player bar.
     */
    public static void resizeFragment(Fragment fragment, int width, int height) {
        View view = fragment.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
