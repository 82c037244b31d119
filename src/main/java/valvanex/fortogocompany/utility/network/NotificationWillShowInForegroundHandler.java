/*
 * Handles OneSignal pushes that arrive while the app is in the foreground. From the push's
 * additional data it reads id, type and an optional nOrdine, and it builds one local broadcast
 * intent from them. For the two tracked types it compares the id with the last one stored in
 * SharedPreferences: a new id is saved, the order detail is fetched through Retrofit and printed
 * over Bluetooth, and the intent is broadcast, while a repeated id suppresses the notification.
 * Other types are only broadcast. Printing happens later, in the request callback, after the event
 * has already been completed with the notification or with null.
 */
package valvanex.fortogocompany.utility.network;

import valvanex.fortogocompany.MyApplication;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailContentModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailResponseModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.printer.utils.PrintUtils;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.orders.OrdersService;
import valvanex.fortogocompany.ui.orders.OrdersDetailViewPager;
import valvanex.fortogocompany.utility.other.TypePush;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mazenrashed.printooth.Printooth;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationWillShowInForegroundHandler implements OneSignal.OSNotificationWillShowInForegroundHandler {
    /* SharedPreferences */
    public static final String PREFS_NOTIFY_NAME = "sharedNotify";
    /**
     * Each tracked type has its own key, so the two types are deduplicated independently of each
     * other.
     */
    public static final String PREFS_KEY_IN_ATTESA_DI_CONFERMA = "IN_ATTESA_DI_CONFERMA";
    public static final String PREFS_KEY_ORDINE_ANNULLATO = "ORDINE_ANNULLATO";

    @Override
    public void notificationWillShowInForeground(OSNotificationReceivedEvent osNotificationReceivedEvent) {
        OSNotification notification = osNotificationReceivedEvent.getNotification();
        // A null notification skips all handling, and the event is still completed below, with
        // null.
        if (notification != null) {
            try {
                // A push that lacks either id or type is shown unchanged, with no broadcast and no
                // print.
                if (notification.getAdditionalData() != null)
                    if (notification.getAdditionalData().has("id") && notification.getAdditionalData().has("type")) {
                        String id = notification.getAdditionalData().getString("id");
                        String type = notification.getAdditionalData().getString("type");
                        // nOrdine stays null when the push has no such field, and the intent then
                        // carries a null extra.
                        String nOrdine = null;
                        if (notification.getAdditionalData().has("nOrdine")) {
                            nOrdine = notification.getAdditionalData().getString("nOrdine");
                        }

                        String body = notification.getBody();

                        Log.e("NEW PUSH: ", "id: " + id);
                        Log.e("NEW PUSH: ", "nOrdine: " + nOrdine);
                        Log.e("NEW PUSH:  ", "type: " + type);
                        Log.e("NEW PUSH:  ", "body: " + body);

                        // The intent is built once, before the type check, so every branch that
                        // broadcasts sends the same intent.
                        Intent intent = newPushIntent(id, type, nOrdine, body);

                        // Only the last id per type is remembered. For example, ids A, B, A
                        // arriving in a row are all handled as new, because the third A is
                        // compared only with B.
                        if (type.equals(TypePush.IN_ATTESA_DI_CONFERMA)) {
                            if (!id.equals(getPref(PREFS_NOTIFY_NAME, PREFS_KEY_IN_ATTESA_DI_CONFERMA))) {
                                // The id is saved before the fetch starts. A second push with the
                                // same id that arrives while the request is still running is
                                // therefore treated as repeated.
                                savePref(PREFS_NOTIFY_NAME, PREFS_KEY_IN_ATTESA_DI_CONFERMA, id);
                                // This only starts an asynchronous request. The print happens in
                                // its callback, after this method has returned.
                                printOrder(id);
                                LocalBroadcastManager.getInstance(MyApplication.getGlobalContext()).sendBroadcast(intent);
                            } else {
                                // A repeated id is neither printed, broadcast nor shown. This clears
                                // every notification the app is showing, not only this one.
                                notification = null;
                                NotificationManagerCompat.from(MyApplication.getGlobalContext()).cancelAll();
                            }
                        } else if (type.equals(TypePush.ORDINE_ANNULLATO)) {
                            // The same check runs under its own key, so a cancellation that
                            // follows a waiting push with the same id is still printed.
                            if (!id.equals(getPref(PREFS_NOTIFY_NAME, PREFS_KEY_ORDINE_ANNULLATO))) {
                                savePref(PREFS_NOTIFY_NAME, PREFS_KEY_ORDINE_ANNULLATO, id);
                                printOrder(id);
                                LocalBroadcastManager.getInstance(MyApplication.getGlobalContext()).sendBroadcast(intent);
                            } else {
                                notification = null;
                                NotificationManagerCompat.from(MyApplication.getGlobalContext()).cancelAll();
                            }
                        } else {
                            // Any other type, including one not listed in TypePush, is broadcast
                            // every time, with no deduplication and no print.
                            LocalBroadcastManager.getInstance(MyApplication.getGlobalContext()).sendBroadcast(intent);
                        }
                    }
            } catch (JSONException e) {
                // A JSON error leaves notification unchanged, so it is still shown. The only calls
                // that can throw run before any broadcast, so nothing is broadcast or printed.
                Log.e("Errore", "eccezione_notifica" + e.getMessage());
            }
        }
        // Shows the notification at once, or none for a repeated id (null).
        osNotificationReceivedEvent.complete(notification);
    }

    /**
     * The local "new_push" broadcast that MainActivity receives; NotificationOpenedHandler sends
     * the same one for an opened push.
     */
    static Intent newPushIntent(String id, String type, String nOrdine, String body) {
        Intent intent = new Intent(NotificationOpenedHandler.NEW_PUSH);
        // REFRESH_ORDER is stored as the string "true", not as a boolean extra, so receivers have
        // to read it as a string.
        intent.putExtra("REFRESH_ORDER", "true");
        intent.putExtra("TYPE_ORDER", type);
        intent.putExtra(OrdersDetailViewPager.ID_ORDINE, id);
        intent.putExtra(OrdersDetailViewPager.N_ORDINE, nOrdine);
        intent.putExtra("BODY", body);
        return intent;
    }

    /**
     * Requests the order detail with the device language and the stored token, then hands the
     * content to print.
     */
    private void printOrder(final String idOrdine) {
        OrdersService ordersService = ApiUtils.getApiOrdersService();
        /* Recupero Token */
        AuthModel authModel = AuthModel.getInstance();
        // The token is read from the AuthModel singleton when this method is called.
        String token = authModel.getToken();

        /* Recupero il dettaglio dell'ordine */
        Call<OrderDetailResponseModel> call = ordersService.getOrderDetail(Locale.getDefault().getLanguage(), token, idOrdine);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread.
        call.enqueue(new Callback<OrderDetailResponseModel>() {
            @Override
            public void onResponse(Call<OrderDetailResponseModel> call, Response<OrderDetailResponseModel> response) {
                // A response with code 400 or above, or one with no body, is dropped without a
                // log.
                if (response.code() < 400 && response.body() != null) {
                    print(response.body().getContent());
                }
            }

            @Override
            public void onFailure(Call<OrderDetailResponseModel> call, Throwable t) {
                // A failure is only logged. The id is already saved, so a later push with the same
                // id does not retry the print.
                Log.e("onFailure PrintOrder", "Errore Recupero info ordine + " + idOrdine);
            }
        });
    }

    /**
     * Prints only when the BLUETOOTH permission is granted, the order's delivery date is today or
     * later, and a printer is paired. Each refusal is only logged.
     */
    public void print(OrderDetailContentModel orderDetailContentModel) {

        // Check for runtime permission
        boolean hasBluePermission = ContextCompat.checkSelfPermission(MyApplication.getGlobalContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;

        if (!hasBluePermission) {
            Log.e("PRINT ERROR: ", "Errore permessi BLUETOOTH");
            return;
        }

        try {
            Date dataNow = new Date();
            // Today is formatted and then parsed back, so todayDate is midnight of today and
            // before() compares calendar days.
            @SuppressLint("SimpleDateFormat") DateFormat formatTodayDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String stringData = formatTodayDate.format(dataNow);

            // Only the part before the first space is used, and it must be in dd-MM-yyyy form.
            String[] splitDate = orderDetailContentModel.getOrarioConsegna().split(" ");
            Date orderDate = new SimpleDateFormat("dd-MM-yyyy").parse(splitDate[0]);
            Date todayDate = new SimpleDateFormat("dd-MM-yyyy").parse(stringData);

            // An order dated today is not before todayDate, so it is printed. Only earlier days
            // are skipped.
            if (orderDate.before(todayDate)) {
                Log.e("PRINT ORDINE DATA: ", "NON STAMPARE " + splitDate[0]);
            } else {
                Log.e("PRINT ORDINE DATA: ", "STAMPARE " + splitDate[0]);
                /* Check if a printer is paired */
                if (Printooth.INSTANCE.hasPairedPrinter()) {
                    // PrintUtils builds the printable content from the order, and Printooth sends
                    // it to the paired printer.
                    Printooth.INSTANCE.printer().print(PrintUtils.printOrderDetail(orderDetailContentModel));
                } else {
                    Log.e("PRINT ERROR: ", "STAMPANTE NON ASSOCIATA");
                }
            }
        } catch (ParseException e) {
            // A delivery date that fails to parse is rethrown unchecked, so it leaves print and
            // reaches the Retrofit callback that called it.
            throw new RuntimeException(e);
        }

    }

    /**
     * Metodo per il salvataggio delle preferenze
     * <p>
     * <p>
     * Prefix = Nome del file in memoria
     *
     * @param prefix Nome del file in memoria
     * @param name   Nome della variabile nel file
     * @param value  Contenuto della variabile nel file
     */
    private void savePref(String prefix, String name, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getPref already sees the new id.
        SharedPreferences pref = MyApplication.getGlobalContext().getSharedPreferences(prefix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * Metodo per il recupero delle preferenze
     * <p>
     * Prefix = Nome del file in memoria
     *
     * @param prefix Nome del file in memoria
     * @param name   Nome della variabile nel file
     * @return Contenuto della variabile nel file
     */
    private String getPref(String prefix, String name) {
        SharedPreferences pref = MyApplication.getGlobalContext().getSharedPreferences(prefix, Context.MODE_PRIVATE);
        // "default" is returned when nothing is stored yet, so the first push of a type is handled
        // as new unless its id is that very string.
        return pref.getString(name, "default");
    }

}
