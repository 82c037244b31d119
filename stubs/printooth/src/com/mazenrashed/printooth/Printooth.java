// Stand-in for the Printooth Bluetooth printer library, which no registry here serves: written from
// the app's calls. A printer is a device, so "printing" writes the text to the log.
package com.mazenrashed.printooth;

import android.util.Log;

import com.mazenrashed.printooth.data.printable.Printable;

import java.util.ArrayList;

/**
 * The printer entry point. ScanningActivity pairs the stand-in printer; print logs the texts under
 * the tag "Printooth", one log line per print.
 */
public final class Printooth {

    public static final Printooth INSTANCE = new Printooth();

    private static boolean paired;

    private Printooth() {
    }

    public boolean hasPairedPrinter() {
        return paired;
    }

    public Printing printer() {
        return new Printing();
    }

    /**
     * Called by ScanningActivity, which stands for choosing a printer.
     */
    public void setPrinterPaired() {
        paired = true;
    }

    public void removeCurrentPrinter() {
        paired = false;
    }

    public static class Printing {

        /**
         * Nothing is sent to a device and no printing callback is called, unlike the library,
         * which connects to the printer over Bluetooth.
         */
        public void print(ArrayList<Printable> printables) {
            StringBuilder text = new StringBuilder();
            for (Printable printable : printables) {
                text.append(printable.getText());
            }
            Log.i("Printooth", text.toString());
        }
    }
}
