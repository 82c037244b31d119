/*
 * Adds a OneSignal trigger only when the key and the value are both non-empty. Any exception from
 * the call is caught and dropped.
 */
package valvanex.fortogocompany.utility.other;

import android.text.TextUtils;

import com.onesignal.OneSignal;

public class OneSignalUtils {

    public static void addTrigger(String key, String value) {
        try {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                OneSignal.addTrigger(key, value);
            }
        } catch (Exception e) {

        }
    }
}
