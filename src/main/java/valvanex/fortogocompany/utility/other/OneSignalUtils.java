package valvanex.fortogocompany.utility.other;

import android.text.TextUtils;

import com.onesignal.OneSignal;

public class OneSignalUtils {

    /**
     * Skips null or empty keys and values. Any exception thrown by OneSignal is swallowed.
     */
    public static void addTrigger(String key, String object) {
        try {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(object)) {
                OneSignal.addTrigger(key, object);
            }
        } catch (Exception e) {

        }
    }
}
