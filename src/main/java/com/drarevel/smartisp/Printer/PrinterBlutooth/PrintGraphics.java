package com.drarevel.smartisp.Printer.PrinterBlutooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws a receipt on a white bitmap that BluetoothPrinter sends as an image. Each initPaint call
 * picks the paint that the following draw calls use.
 */
public class PrintGraphics {
    // tall enough for the rows that PrinterUtils.printReciept lays out
    private static final int HEIGHT = 580;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private int width;

    public void initCanvas(int width) {
        this.width = width;
        bitmap = Bitmap.createBitmap(width, HEIGHT, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
    }

    // body text
    public void initPaint() {
        paint = textPaint(24, false);
    }

    // title
    public void initPaint2() {
        paint = textPaint(32, true);
    }

    // customer name
    public void initPaint3() {
        paint = textPaint(28, true);
    }

    public void initPaintImage() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    private Paint textPaint(int size, boolean bold) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTextSize(size);
        p.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return p;
    }

    public int getWidth() {
        return width;
    }

    public void drawText(float x, float y, String text) {
        canvas.drawText(text, x, y, paint);
    }

    public void drawImage(float x, float y, Context context, int resId) {
        canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), resId), x, y, paint);
    }

    public Bitmap getCanvasImage() {
        return bitmap;
    }
}
