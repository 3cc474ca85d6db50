package com.tornerio.paoke.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊：三次盒式模糊（近似高斯模糊），用作弹窗的毛玻璃背景
 * blur 模糊一张图并保留结果，弹窗用 getBlurBitmap 取最近一次模糊的图
 */
public class FastBlur {

    private static Bitmap blurBitmap;

    /**
     * 最近一次 blur 的结果，还没模糊过时为 null
     */
    public static Bitmap getBlurBitmap() {
        return blurBitmap;
    }

    /**
     * @param radius 模糊半径（像素），越大越模糊
     * @return 模糊后的新图，原图不变
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // 先逐行，再逐列
            for (int y = 0; y < h; y++) {
                blurLine(pixels, temp, y * w, 1, w, radius);
            }
            for (int x = 0; x < w; x++) {
                blurLine(temp, pixels, x, w, h, radius);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        blurBitmap = result;
        return result;
    }

    /**
     * 一行（或一列）的盒式模糊：每个点取前后 radius 个点的平均值，超出边界的取边上的点
     *
     * @param start 第一个点的下标
     * @param step  相邻两点下标的差，行为 1，列为图宽
     * @param len   点数
     */
    private static void blurLine(int[] in, int[] out, int start, int step, int len, int radius) {
        int div = radius * 2 + 1;
        int a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = in[start + clamp(i, len) * step];
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < len; i++) {
            out[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
            // 窗口右移一格：去掉最左边的点，加上新进来的点
            int pOut = in[start + clamp(i - radius, len) * step];
            int pIn = in[start + clamp(i + radius + 1, len) * step];
            a += (pIn >>> 24) - (pOut >>> 24);
            r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
            g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
            b += (pIn & 0xff) - (pOut & 0xff);
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
