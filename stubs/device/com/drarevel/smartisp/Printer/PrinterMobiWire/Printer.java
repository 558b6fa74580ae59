package com.drarevel.smartisp.Printer.PrinterMobiWire;

import android.util.Log;

/**
 * Stand-in for the terminal's built-in "mobiWire" printer, a device that can't be had here: it
 * reports a ready printer (paper in, voltage fine) and logs each line and image it is given under
 * the tag "mobiWire", so a run can read the receipt.
 */
public class Printer {
    private static final Printer printer = new Printer();

    public static Printer getInstance() {
        return printer;
    }

    // 1: paper in, 0: no paper, 2: printing error
    public int getPaperStatus() {
        return 1;
    }

    public boolean voltageCheck() {
        return true;
    }

    public void printText(String text, boolean newLine) {
        Log.i("mobiWire", text);
    }

    public void printImage(byte[] data, int width, int height) {
        Log.i("mobiWire", "image " + width + "x" + height + ", " + data.length + " bytes");
    }
}
