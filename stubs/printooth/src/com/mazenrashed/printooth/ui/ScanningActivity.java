// Stand-in for the Printooth Bluetooth printer library, which no registry here serves: written from
// the app's calls.
package com.mazenrashed.printooth.ui;

import android.app.Activity;
import android.os.Bundle;

import com.mazenrashed.printooth.Printooth;

/**
 * Stands for scanning and pairing a Bluetooth printer: it pairs the stand-in printer at once and
 * returns RESULT_OK.
 */
public class ScanningActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Printooth.INSTANCE.setPrinterPaired();
        setResult(RESULT_OK);
        finish();
    }
}
