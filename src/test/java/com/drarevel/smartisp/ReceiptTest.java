/*
 * Checks how a paid bill's receipt is printed, for each printer kind and for no printer at all.
 * The Bluetooth case bonds a printer and a headset. It reads the raster command that the app
 * writes to the shadow RFCOMM socket on a side thread, then samples single dots of the image. The
 * built-in case stores the "mobiWire" printer type and reads back what that printer logs. The last
 * case bonds nothing and follows the error dialogs home.
 */
package com.drarevel.smartisp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.drarevel.smartisp.Activity.Home;
import com.drarevel.smartisp.Activity.Renew.Renew;
import com.drarevel.smartisp.Activity.Renew.RenewPay;
import com.drarevel.smartisp.Activity.Result;
import com.drarevel.smartisp.Activity.TelephoneBill.TelephoneBillPay;
import com.drarevel.smartisp.Utils.UserPrinter;
import com.drarevel.smartisp.stub.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class ReceiptTest extends Screens {

    @Before
    public void signedIn() {
        signIn();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bluetoothReceiptGoesToThePairedPrinterAsARasterImage() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("POS-80");
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headset).setName("Headset");
        // Two devices are bonded, the headset first, so the single-item choice below shows that
        // only the printer is offered.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(headset, printer)));
        // Robolectric hands every RFCOMM socket out as one; read what the app writes to it
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        byte[] header = new byte[8];
        List<byte[]> image = new ArrayList<>();
        // The reader blocks until the app writes; any failure is swallowed, leaving image empty so
        // that image.get(0) below fails instead.
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
                in.readFully(header);
                // Width bytes times rows, each little-endian: header bytes 72, 0, 68, 2 give 72 x
                // (68 + 2 x 256) = 72 x 580 = 41760 bytes.
                byte[] rows = new byte[((header[4] & 0xff) | (header[5] & 0xff) << 8) * ((header[6] & 0xff) | (header[7] & 0xff) << 8)];
                in.readFully(rows);
                image.add(rows);
            } catch (Exception ignored) {
            }
        });
        reader.start();

        RenewPay pay = PaymentsTest.enquireRenewal(open(Renew.class, "Internet renewal"));
        clickForToast(pay, R.id.pay_renew);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, shadowOf(choice).getItems().length);
        assertEquals("POS-80", shadowOf(choice).getItems()[0]);
        shadowOf(choice).clickOnItem(0);
        // Waits until the reader has taken the whole image, so header and image are filled before
        // they are checked.
        StartApp.until(() -> !reader.isAlive());
        // the connection stays open for the print to finish, without holding up the screen
        assertNull(shadowOf(pay).peekNextStartedActivity());
        // Runs main-looper work posted up to ten seconds ahead, after which Result is expected to
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        follow(pay, Result.class);
        // GS v 0, normal size, 576 dots (72 bytes) wide, 580 rows
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 72, 0, 580 & 0xff, 580 >> 8}, header);
        assertEquals(72 * 580, image.get(0).length);
        // the logo spans x 94 to 294 on rows 0 to 100: dark bits there, white paper beside it
        assertEquals(0x80 >> (194 % 8), image.get(0)[50 * 72 + 194 / 8] & (0x80 >> (194 % 8)));
        // Byte 3600 holds dots 0 to 7 of row 50, left of the logo, so it must be all white.
        assertEquals(0, image.get(0)[50 * 72]);
        // the bill's start and end rows push the date down to the row ending at 470
        assertNotEquals(0, image.get(0)[462 * 72] | image.get(0)[462 * 72 + 1] | image.get(0)[462 * 72 + 2]);
    }

    @Test
    public void builtInReceiptGoesToTheTerminalPrinter() throws Exception {
        // Storing "mobiWire" selects the built-in printer, whose Printer class logs each line and
        // image under that tag.
        new UserPrinter(RuntimeEnvironment.getApplication()).initSharedPreference("mobiWire");
        TelephoneBillPay pay = PaymentsTest.enquireLandlineBill();
        clickForToast(pay, R.id.pay_teleBill);
        follow(pay, Result.class);
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mobiWire"))
            lines.add(item.msg);
        // One bit per dot: 200 / 8 = 25 bytes a row x 100 rows = 2500 bytes, logged before any
        // text.
        assertEquals("image 200x100, 2500 bytes", lines.get(0));
        assertEquals(Arrays.asList("فاتورة التليفون الأرضي", "ilA demhA", " رقم التليفون : 084-1234567", " قيمة الفاتورة : 120.50"), lines.subList(1, 5));
        assertTrue(lines.get(7).startsWith("التاريخ"));
    }

    @Test
    public void noPairedPrinterSaysSoAndLeadsHome() throws Exception {
        // Nothing is bonded in this test, so the app finds no printer to offer.
        TelephoneBillPay pay = PaymentsTest.enquireLandlineBill();
        clickForToast(pay, R.id.pay_teleBill);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to find paired devices", shadowOf(info).getMessage().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.until(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_err_print).performClick();
        follow(pay, Home.class);
    }
}
