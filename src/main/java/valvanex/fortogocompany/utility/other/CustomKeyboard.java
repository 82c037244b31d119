/*
 * Hides the soft keyboard for the window identified by the given token through the input method
 * service. Flags 0 hides it even if it was shown explicitly.
 */
package valvanex.fortogocompany.utility.other;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class CustomKeyboard {
    public static void close(Context context, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(windowToken, 0);

    }
}
