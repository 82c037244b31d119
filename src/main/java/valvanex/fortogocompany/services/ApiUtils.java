/*
 * Creates the typed HTTP service interfaces the screens call. Every getter goes through
 * getRetrofit, which lazily builds one shared Retrofit. That instance has an OkHttp client whose
 * connect, read and write timeouts all come from Settings.HTTP_CLIENT_TIMEOUT in seconds, a Gson
 * converter and a main-thread callback executor. Each getter call makes a new service proxy, but
 * all proxies share the same client.
 */
package valvanex.fortogocompany.services;

import valvanex.fortogocompany.services.interfaces.auth.AuthService;
import valvanex.fortogocompany.services.interfaces.company.CompanyService;
import valvanex.fortogocompany.services.interfaces.orders.OrdersService;
import valvanex.fortogocompany.utility.other.Settings;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services on Settings.BASE_PATH. One Retrofit instance, made on first use,
 * serves all of them, and its callbacks run on the main thread.
 */
public class ApiUtils {

    /**
     * Null until the first getter call; once built it is never replaced.
     */
    private static Retrofit retrofit;

    public static AuthService getApiService() {
        return getRetrofit().create(AuthService.class);
    }

    public static CompanyService getApiCompanyService() {
        return getRetrofit().create(CompanyService.class);
    }

    public static OrdersService getApiOrdersService() {
        return getRetrofit().create(OrdersService.class);
    }

    /**
     * Synchronized so that two threads arriving first at the same time cannot each build their own
     * instance. Settings.BASE_PATH and the timeout are read only on that first build, so later
     * changes to them do not reach the cached instance.
     */
    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(Settings.HTTP_CLIENT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(Settings.HTTP_CLIENT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(Settings.HTTP_CLIENT_TIMEOUT, TimeUnit.SECONDS)
                    .build();

            // Callers update views and show toasts in the callbacks. Retrofit picks the main thread
            // by itself only on a Dalvik VM, so it is set here for every runtime (Robolectric too).
            retrofit = new Retrofit.Builder()
                    .baseUrl(Settings.BASE_PATH)
                    .client(client)
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
