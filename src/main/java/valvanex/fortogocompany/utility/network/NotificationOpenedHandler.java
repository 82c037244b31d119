/*
 * OneSignal calls notificationOpened when the user taps a push. The handler reads id, type and the
 * optional nOrdine from the push's additional data. It builds the intent with
 * NotificationWillShowInForegroundHandler.newPushIntent, adding the body text, so both paths
 * produce identical broadcasts. The intent goes out through LocalBroadcastManager on the given
 * application, so only receivers inside this process get it.
 */
package valvanex.fortogocompany.utility.network;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONException;

/**
 * Receives the OneSignal push the user tapped and hands it on as the same "new_push" local
 * broadcast, with the same extras, that NotificationWillShowInForegroundHandler sends.
 */
public class NotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {

    /**
     * Action of the local push broadcast. MainActivity registers its receiver under it.
     */
    public static final String NEW_PUSH = "new_push";

    /**
     * Used only as the context for LocalBroadcastManager.
     */
    private Application application;

    public NotificationOpenedHandler(Application application) {
        this.application = application;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        OSNotification notification = result.getNotification();
        // A result with no notification is ignored and nothing is sent.
        if (notification != null) {
            try {
                // Only pushes that carry both id and type are handed on; nOrdine is optional.
                if (notification.getAdditionalData() != null)
                    if (notification.getAdditionalData().has("id") && notification.getAdditionalData().has("type")) {
                        String id = notification.getAdditionalData().getString("id");
                        String type = notification.getAdditionalData().getString("type");
                        String nOrdine = null;
                        // Without nOrdine, null is passed on to newPushIntent.
                        if (notification.getAdditionalData().has("nOrdine")) {
                            nOrdine = notification.getAdditionalData().getString("nOrdine");
                        }

                        Intent intent = NotificationWillShowInForegroundHandler.newPushIntent(id, type, nOrdine, notification.getBody());
                        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                    }
            } catch (JSONException e) {
                // A bad value in the additional data is only logged, and no broadcast is sent.
                Log.e("Errore", "eccezione_notifica" + e.getMessage());
            }
        }
    }
}
