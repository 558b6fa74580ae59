/*
 * Prints a bill receipt in one of two ways. On the Bluetooth path, printProcess stores the bill
 * fields, lists paired devices whose names contain "POS" or "Razy", and opens a connection to the
 * one the user picks. mHandler then handles the connection messages: it calls printReciept to draw
 * the receipt on a 576-wide canvas, sends it as one image, and closes the connection later.
 * printReciept2 instead prints line by line on the Printer singleton after checking paper and
 * voltage. The Progress dialogs report failures, and Result opens after a built-in print or a
 * Bluetooth disconnect.
 */
package com.drarevel.smartisp.Printer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.drarevel.smartisp.Activity.Result;
import com.drarevel.smartisp.Printer.PrinterBlutooth.BluetoothPrinter;
import com.drarevel.smartisp.Printer.PrinterBlutooth.PrintGraphics;
import com.drarevel.smartisp.Printer.PrinterBlutooth.PrinterType;
import com.drarevel.smartisp.Printer.PrinterMobiWire.Printer;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.Progress;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class PrinterUtils {
    /**
     * bD, address and name are parallel arrays that share one index, so at most 10 matching
     * printers can be offered.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    Context context;
    String type;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alert;
    private String[] dialogList;
    String typePrint;
    private PrintGraphics pg;
    String amountBill;
    String phoneBill;
    String NameBill;
    String startB;
    String endB;
    String endBillLabel = "";
    /**
     * The built-in printer instance is fetched once, when this object is built, and is used only
     * by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    Progress progress;
    String dateLabel;
    String timeLabel;
String phoneLabel ;
    String amountLabel;
    String totalLabel;
    String clientNameLabel;
    String startBillLabel ;

    /**
     * Sets the Arabic labels that printReciept draws at the right side of each row, next to its
     * value.
     */
    public PrinterUtils(Context context) {
        this.context = context;
progress = new Progress(context);
        dateLabel = "التاريخ";
        timeLabel = "الوقت";
        phoneLabel = "رقم التليفون";
        amountLabel =  "قيمة الفاتورة";
        totalLabel = "اجمالي التكلفة";
        clientNameLabel = "اسم العميل";
        startBillLabel =  "بداية الفاتورة";
         endBillLabel = "نهاية الفاتورة" ;
    }

    /**
     * The bill fields are stored here because printReciept reads them later, when mHandler
     * receives the connected message. No arguments are passed at that point.
     */
    public void printProcess(String typePrint, String amountBill, String phoneBill, String NameBill, String startB, String endB) {
        this.typePrint = typePrint;
        this.amountBill = amountBill;
        this.phoneBill = phoneBill;
        this.NameBill = NameBill;
        this.startB = startB;
        this.endB = endB;
progress.ShowProgressDialog(false);
        int i = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            // The index i advances only for a matching device. A non-matching device's address is
            // therefore overwritten by the next device, while name and bD hold matches only.
            for (BluetoothDevice bluetoothDevice : pairedDevices) {
                bDevice = bluetoothDevice;
                address[i] = bDevice.getAddress();
                if ((bDevice.getName().trim().contains("POS")) || (bDevice.getName().trim().contains("Razy"))) {
                    name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    i++;
                }
                // Checking after the increment stops the loop once the tenth match fills the
                // arrays. This keeps an eleventh write from going past their end.
                if (i == 10)
                    break;
            }
        }
        catch (Exception e){
            progress.HideProgressDialog();
            progress.Diaolg_erro(context);
        }
        // This branch also runs after the catch above when nothing matched, so the error dialog
        // and the info dialog can both appear.
        if (i == 0) {
            Infodialog(context.getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        // Copying only the first i names makes each list position `which` equal the index into
        // name and bD.
        dialogList = new String[i];
        for (int j = 0; j < i; j++) {
            dialogList[j] = name[j];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.pairedDevices));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Every entry below i was stored under the same name filter, so this test
                    // passes for any listed item.
                    if ((name[which].contains("POS") || (name[which].contains("Razy")))) {
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        // The connection outcome arrives later as a message to mHandler. Printing
                        // starts there, not here.
                        mPrinter.openConnection();
                    }
                }catch (Exception e){
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(context);
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The dialog cannot be dismissed without pressing its button, and that button also shows the
     * Progress error dialog.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(context.getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progress.Diaolg_erro(context);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    public String GetCurrentDate() {
        // Locale.US keeps Latin digits whatever the device language is, giving a four-digit year,
        // month and day joined by hyphens.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(new Date());
    }

    public String GetCurrentTime() {
        // The time uses a 24-hour clock without seconds, such as "14:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        return dateFormat.format(new Date());
    }


    /**
     * This method runs only from mHandler's connected case. It returns "success" even when
     * mPrinter is null and nothing is drawn.
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String time = GetCurrentTime();

        if(mPrinter!= null) {
            pg = new PrintGraphics();
        pg.initCanvas(576);
            pg.initPaintImage();
            int target = pg.getWidth() / 2;
            Drawable d = context.getResources().getDrawable(R.drawable.logo_bluetooth);
            int dWidth = d.getIntrinsicWidth();
            int dHeight = d.getIntrinsicHeight();
            // If getWidth returns 576, target is 288; a logo 200 wide then gives x = (288 - 100) /
            // 2 = 94.
            int startDrawableX = (target - (dWidth / 2)) / 2;
            // startY becomes the baseline for the following rows. With a logo 100 high it is 15 +
            // 50 = 65, and then 170 after the step below.
            int startY = 15 + (dHeight / 2);

            pg.drawImage(startDrawableX, 0, context, R.drawable.logo_bluetooth);
            startY += 105;
            pg.initPaint2();

            pg.drawText(80, startY, typePrint);
            startY += 50;

            pg.initPaint();
            // initPaint3 replaces the paint set just above, and only when a name is present. With
            // no name, the row stays empty but its 40 of height is still used.
            if (!NameBill.equals("")) {
                pg.initPaint3();
                pg.drawText(5, startY, NameBill);
            }
            startY += 40;

            pg.initPaint();
            pg.drawText(5, startY, phoneBill);
            pg.drawText(285, startY, phoneLabel);
            startY += 35;
            pg.drawText(5, startY, amountBill);
            pg.drawText(280, startY, amountLabel);
            startY += 35;
            // The single | evaluates both tests, and the two rows are drawn together. With startB
            // "120" and endB "", both rows still print, and the end row has a blank value.
            if (!startB.equals("") | !endB.equals("")) {
                pg.drawText(5, startY, startB);
                pg.drawText(280, startY, startBillLabel);
                startY += 35;
                pg.drawText(5, startY, endB);
                pg.drawText(280, startY, endBillLabel);
                startY += 35;
            }
               pg.drawText(0, startY, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            startY += 35;
            pg.initPaint();
            // The value goes at the left and its label at the right.
            pg.drawText(5, startY, time);
           pg.drawText(325, startY, timeLabel);
            startY += 35;
            pg.drawText(5, startY, date);
            pg.drawText(320, startY, dateLabel);
            startY += 35;
            // The empty texts draw nothing and only push startY down. The last step adds 35 before
            // its draw because of the inline +=.
            pg.drawText(100, startY, "");
            startY += 35;
            pg.drawText(100, startY, "");
            pg.drawText(100, startY += 35, "");
            // The whole receipt goes to the printer as a single image of the canvas.
            mPrinter.printImage(pg.getCanvasImage());

        }

        return "success";
    }


    /**
     * This path uses its parameters, not the fields that printProcess stored, and it needs no
     * Bluetooth connection.
     */
    public String printReciept2(String typePrint, String amountBill, String phoneBill, String NameBill, String startB, String endB) {
        try {
            // Only status 1 prints. Status 0 and 2, or an exception, return early. Any other value
            // falls through to open Result.
            switch (p.getPaperStatus()) {
                case 1:
                    // A failed voltage check returns "Low baterry" without showing the error
                    // dialog that the paper cases show.
                    if (p.voltageCheck()) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        printPhoto(R.drawable.logo_machine);


                        p.printText(typePrint, true);
                        // Text that has a code point in 0x0600–0x06E0 prints as it is; any other
                        // name is reversed first, so "Sam" prints as "maS".
                        if (!NameBill.equals(""))
                            if (isProbablyArabic(NameBill))
                                p.printText(NameBill, true);
                            else {
                                p.printText(reverse(NameBill), true);
                            }
                        p.printText(" رقم التليفون : " + phoneBill, true);
                        p.printText(" قيمة الفاتورة : " + amountBill, true);
                        // Unlike printReciept, each bill boundary line here is printed only when
                        // its own value is present.
                        if (!startB.equals(""))
                            p.printText("بداية الفاتورة : " + startB, true);
                        if (!endB.equals(""))
                            p.printText("نهاية الفاتورة : " + endB, true);
                        p.printText("-------------------------------", true);
                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                 " + date, true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else {
                        return "Low baterry";
                    }
                    break;
                case 0:
                    progress.Diaolg_erro(context);
                    return "No paper";
                case 2:
                    progress.Diaolg_erro(context);
                    return "Printing error";
            }
        } catch (Exception e) {
            progress.Diaolg_erro(context);
            Log.e("** err", e.toString());
            return "Printing error";
        }

        // This is reached only after a successful print or an unrecognised paper status.
        Intent intent = new Intent(context, Result.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return "success";
    }

    // Reverses the string character by character for the printer's text direction
    public String reverse(String string) {
        // "abc" gives "cba", and an accented letter stays whole.
        char[] chars = string.toCharArray();
        int i;

        // The loop copies char units, not code points, and the output has the same length as the
        // input.
        char[] reversed = new char[chars.length];
        for (i = 0; i < chars.length; i++)
            reversed[i] = chars[chars.length - i - 1];


        return new String(reversed);
    }

    public void printPhoto(int img) {
        try {
            Bitmap bt = BitmapFactory.decodeResource(context.getResources(), img);
            if (bt != null) {
                // Width and height are read from the same bitmap, so they match the data passed to
                // printImage.
                byte[] data = Utils.decodeBitmap(bt);
                int h = bt.getHeight();
                int w = bt.getWidth();

                p.printImage(data, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * codePointAt together with charCount steps over surrogate pairs whole. The method returns
     * true on the first code point in 0x0600–0x06E0 inclusive, and false for an empty string.
     */
    public static boolean isProbablyArabic(String s) {
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    /**
     * A Handler built without a Looper is tied to the thread that creates this object, so that
     * thread must have one; the Toasts and dialogs also need the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connecting to the printer
                case 100:
                    Toast.makeText(context, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                // connected: print the receipt, then close the connection
                case 101:
                    try {
                        Toast.makeText(context, "تم الاتصال بالطابعة "
                                , Toast.LENGTH_LONG).show();
                        // The receipt is printed only once the connection reports success, which
                        // is why printProcess cannot call this directly.
                        printReciept();
                        // The connection is closed 10 s after queuing the image, so the print can
                        // finish; the wait is posted, so the main thread is not blocked.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mPrinter!=null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);

                    }catch (Exception e){
                        Infodialog(context.getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;

                // disconnected
                case 103:
                    Toast.makeText(context, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Result opens on disconnect; on the Bluetooth path this follows the delayed
                    // close that comes after a print.
                    Intent intent = new Intent(context, Result.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    progress.HideProgressDialog();
                    break;
                // connection failed
                case 102:
                    // A failed connection hides the progress and shows the error dialog, but does
                    // not open Result.
                    Toast.makeText(context, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(context);
                    break;
            }
        }
    };

}
