package com.drarevel.smartisp.Printer.PrinterBlutooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Handler;

import com.drarevel.smartisp.Printer.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * An ESC/POS printer on a Bluetooth serial port. The handler is sent 100 while connecting, 101
 * once connected, 102 when the connection fails and 103 when it is closed.
 */
public class BluetoothPrinter {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothDevice device;
    private BluetoothSocket socket;
    private Handler handler;
    private PrinterType printType;
    private String encoding;

    public BluetoothPrinter(BluetoothDevice device) {
        this.device = device;
    }

    public void setCurrentPrintType(PrinterType type) {
        printType = type;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Connects off the main thread, since connect() blocks until the printer answers.
     */
    public void openConnection() {
        handler.sendEmptyMessage(100);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    handler.sendEmptyMessage(101);
                } catch (IOException e) {
                    handler.sendEmptyMessage(102);
                }
            }
        }).start();
    }

    /**
     * Sends the image as one ESC/POS raster command (GS v 0): its width in bytes and height in
     * dots, little-endian, then the packed rows.
     */
    public void printImage(Bitmap bitmap) {
        byte[] data = Utils.decodeBitmap(bitmap);
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        int height = bitmap.getHeight();
        try {
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{0x1D, 0x76, 0x30, 0, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)});
            out.write(data);
            out.flush();
        } catch (IOException e) {
            handler.sendEmptyMessage(102);
        }
    }

    public void closeConnection() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        handler.sendEmptyMessage(103);
    }
}
