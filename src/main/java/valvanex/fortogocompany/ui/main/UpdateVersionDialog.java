/*
 * Dialog-styled activity that pushes an update. Back and outside touches cannot dismiss it, and
 * its single button sends the user to the store listing of this package. The package name is read
 * at run time, so the link always matches the installed application id.
 */
package valvanex.fortogocompany.ui.main;

import valvanex.fortogocompany.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Shown when the server's app version differs from the installed one. It asks to install the new
 * version, and its button opens this app's store page.
 */
public class UpdateVersionDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same window flags as the other dialogs: outside touches reach the windows behind,
        // and the activity is told of them.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.update_version_dialog);

        // Outside touches do not close the dialog.
        setFinishOnTouchOutside(false);

        Button btnUpdate = findViewById(R.id.btnUpdateVersion);
        // The button does not finish the activity, so coming back from the store without updating
        // shows the dialog again.
        btnUpdate.setOnClickListener(view -> {
            // The store app is tried first; without it the store page opens in the browser.
            try {
                // A market: URI is handled only by a store app. Where none is installed,
                // startActivity throws ActivityNotFoundException, and the catch then opens the web
                // listing instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
    }

    /**
     * Back is ignored: the new version has to be installed.
     */
    @Override
    public void onBackPressed() {
    }

}
