/*
 * Hosts the signed-in company owner's main screen: a navigation drawer that swaps order-list,
 * menu, profile and table-booking fragments into R.id.container. onCreate reads the shared
 * AuthModel singleton to choose between the Login screen, the company picker and the
 * pending-orders list, then registers for push notifications and starts a server version check.
 * Push intents arrive through the mNewPush receiver, which opens dialog activities whose results
 * come back to onActivityResult as fragment switches. A Handler timer, held in handlerAlarm and
 * runAlarm, repeats the pending-order alarm while AuthModel holds pending orders. ProgressLoading
 * is shared by the version check and the enabled-orders request.
 */
package valvanex.fortogocompany.ui.main;

import valvanex.fortogocompany.MyApplication;
import valvanex.fortogocompany.R;
import valvanex.fortogocompany.db.MyDatabase;
import valvanex.fortogocompany.db.table.UserTable;
import valvanex.fortogocompany.models.GetOrderEnabledByIdResponseModel;
import valvanex.fortogocompany.models.Orders.OrderPending;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.models.auth.GetVersionModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.auth.AuthService;
import valvanex.fortogocompany.services.interfaces.company.CompanyService;
import valvanex.fortogocompany.ui.auth.Login;
import valvanex.fortogocompany.ui.auth.MyCompanies;
import valvanex.fortogocompany.ui.main.interfaces.MainInterface;
import valvanex.fortogocompany.ui.orders.OrdersAccepted;
import valvanex.fortogocompany.ui.orders.OrdersCompleted;
import valvanex.fortogocompany.ui.orders.OrdersConfirmed;
import valvanex.fortogocompany.ui.orders.OrdersDelivering;
import valvanex.fortogocompany.ui.orders.OrdersDetailViewPager;
import valvanex.fortogocompany.ui.orders.OrdersPending;
import valvanex.fortogocompany.ui.orders.OrdersPrepared;
import valvanex.fortogocompany.ui.prenotazioneTavoli.PrenotazioneTavoli;
import valvanex.fortogocompany.ui.profilo.Profilo;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.network.NotificationOpenedHandler;
import valvanex.fortogocompany.utility.network.NotificationWillShowInForegroundHandler;
import valvanex.fortogocompany.utility.other.Settings;
import valvanex.fortogocompany.utility.other.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the drawer's item listener and as the MainInterface host that its fragments call back
 * into, for example checkOrdersPending, deleteOrderPending and tokenExpired.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MainInterface {

    /**
     * Process-wide session state; logout and tokenExpired clear it, so later reads return the
     * cleared values.
     */
    AuthModel authModel = AuthModel.getInstance();

    /**
     * One dialog instance shared by ControlloVersioneAPP and callGetStatusOrders; each cancels it
     * when its callback finishes, whether the request succeeded or failed.
     */
    private ProgressDialog ProgressLoading;
    private AuthService authService;
    private CompanyService companyService;
    private boolean mIsAlertDie;

    /**
     * Both are null while no alarm timer is scheduled; checkOrdersPending creates them together
     * and clears them together.
     */
    Handler handlerAlarm;
    Runnable runAlarm;

    /**
     * Request codes passed to startActivityForResult; the matching RESPONSE values are compared
     * against resultCode in onActivityResult to decide which fragment to show.
     */
    public static int KEY_ALARM_REQUEST = 12300;
    public static int KEY_ALARM_RESPONSE = 12301;
    public static int KEY_ALARM_DIE = 12302;

    public static int KEY_ALARM_CORRIERE_REQUEST = 13300;
    public static int KEY_ALARM_CORRIERE_RESPONSE = 13301;
    public static int KEY_ALARM_CORRIERE_DIE = 13302;

    public static int KEY_ALARM_CANCELLED_REQUEST = 14300;
    public static int KEY_ALARM_CANCELLED_RESPONSE = 14301;
    public static int KEY_ALARM_CANCELLED_DIE = 14302;

    public static int KEY_PRENOTAZIONE_REQUEST = 14500;

    public static int KEY_VERSION_REQUEST = 15000;
    Menu myMenu;
    NavigationView navigationView;

    public static String
            TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Runtime permission requests exist only from API 23, so the check is skipped on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ControlloPermessi();
        }

        // Called before any of the authModel getters below are read in this method.
        authModel.syncUserDB(getApplicationContext());

        toolbar.setOnTouchListener(closeKeyboard);
        //RECEIVER PUSH NOTIFICATION

        if (!Build.VERSION.RELEASE.equals("14")) {
            // The receiver is registered through LocalBroadcastManager unless the release string
            // is "14", where the context's own registerReceiver is used with
            // RECEIVER_NOT_EXPORTED; onDestroy makes the same choice so that it unregisters from
            // the same registry.
            LocalBroadcastManager.getInstance(MyApplication.getGlobalContext()).registerReceiver(
                    mNewPush, new IntentFilter(NotificationOpenedHandler.NEW_PUSH));
        } else {
            //IN CASO DI ANDROID 14 BISOGNA USARE UN ALTRO METODO
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
                // The RECEIVER_NOT_EXPORTED flag keeps other apps from delivering this action to
                // the receiver.
                registerReceiver(mNewPush,new IntentFilter(NotificationOpenedHandler.NEW_PUSH),Context.RECEIVER_NOT_EXPORTED);
            }
        }
        //chiudo tastiera swipe
        findViewById(R.id.drawer_layout).setOnTouchListener(closeKeyboard);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        //associo il pulsante nella toolbar
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        //sincronizza il pulsante top menu
        toggle.syncState();
        // This second toggle is not bound to the toolbar and not synced; it is added only as a
        // listener so the soft keyboard is hidden whenever the drawer opens.
        drawer.addDrawerListener(
                new ActionBarDrawerToggle(this, drawer, R.string.aperturaMenu, R.string.chiusuraMenu) {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null && getCurrentFocus() != null) {
                            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                });
        // Created here so that the version check at the end of onCreate can show it on every path,
        // including the Login path.
        ProgressLoading = new ProgressDialog(this, R.style.myProgressDialogStyleRed);
        //header del menu laterale
        View header = navigationView.getHeaderView(0);
        header.setOnTouchListener(closeKeyboard);

        TextView username = header.findViewById(R.id.tvUsernameHeader);
        TextView email = header.findViewById(R.id.tvEmailHeader);
        TextView appVersion = header.findViewById(R.id.tvAppVersion);

        Menu navMenu = navigationView.getMenu();
        MenuItem nav_company = navMenu.findItem(R.id.nav_company);
        // With exactly one company there is nothing to switch to, so the company entry is hidden.
        if (authModel.getNumCompany() == 1) {
            nav_company.setVisible(false);
        }
        MenuItem nav_esci = navMenu.findItem(R.id.nav_esci);

        // controllo se sono loggato o no e in caso quale fragment aprire
        if (authModel.getGuid() != "") {
            // Signed in but no company chosen yet: the picker opens on top, while this activity
            // stays alive underneath it.
            if (TextUtils.isEmpty(authModel.getIdCompany())) {
                Intent intent = new Intent(getApplicationContext(), MyCompanies.class);
                startActivity(intent);
                nav_esci.setVisible(false);
            } else {
                //carico dati login local
                String cognome = authModel.getCognome();
                String nome = authModel.getNome();

                // Shown as "surname name", for example "Rossi Mario".
                username.setText(String.format("%s %s", cognome, nome));
                email.setText(authModel.getEmail());

                try {
                    // Flag 0 requests no extra package data; only versionName is read.
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    appVersion.setText(getResources().getString(R.string.versioneApp) + " " + version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Pending orders is the first screen after login.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment f = new OrdersPending();
                transaction.replace(R.id.container, f);
                transaction.commit();

                navigationView.getMenu().getItem(0).setChecked(true);

                //aggiorno solo i menu abilitati
                if (authModel.getOrdersEnabled() != null){
                    // Reloads the enabled order states from the server only when a previous value
                    // is already cached in authModel.
                    callGetStatusOrders();
                }

            }
        } else {
            // Not signed in: Login is started and this activity finishes, though the lines after
            // this branch still run before it closes.
            Intent intent = new Intent(getApplicationContext(), Login.class);
            startActivity(intent);
            finish();
            nav_esci.setVisible(false);
        }
// ========= INSERIMENTO DATI ONESIGNAL ==========
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // OneSignal is set up only after the Firebase token fetch succeeds; on failure the error
        // is logged and no push handlers or tags are registered.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("FCM", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        OneSignal.initWithContext(MainActivity.this);
                        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
                        OneSignal.setNotificationOpenedHandler(new NotificationOpenedHandler(getApplication()));
                        OneSignal.setNotificationWillShowInForegroundHandler(new NotificationWillShowInForegroundHandler());

                        // The tags attach this device to the user's GUID, full name and owner role
                        // on the push service.
                        OneSignal.sendTag("GUID", AuthModel.getInstance().getGuid());
                        OneSignal.sendTag("USER", AuthModel.getInstance().getNome() + " " + AuthModel.getInstance().getCognome());
                        OneSignal.sendTag("RUOLO", "Proprietario Azienda");
                    }
                });

        // Runs on every onCreate, including the Login path above, where it shows ProgressLoading
        // on an activity that is finishing.
        ControlloVersioneAPP();

    }

    /**
     * Fetches the server's version string and opens UpdateVersionDialog when it differs from this
     * app's versionName. It is also called again by the CheckUpdateAPP push.
     */
    private void ControlloVersioneAPP() {
        authService = ApiUtils.getApiService();
        ProgressLoading.setTitle("");
        ProgressLoading.setCancelable(false);
        ProgressLoading.setMessage(getResources().getString(R.string.loading));
        ProgressLoading.show();

        authService.getVersion().enqueue(new Callback<GetVersionModel>() {
            @Override
            public void onResponse(Call<GetVersionModel> call, Response<GetVersionModel> response) {
                // Any status below 400, including redirects, is handled as a response with a body
                // to read.
                if (response.code() < 400) {
                    try {

                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                        String versionServer = response.body().content.getVersion();

                        // "TEST" turns the check off: server "TEST" never opens the dialog, server
                        // "2.1" with app "2.0" does, and server "2.0" with app "2.0" does not. The
                        // comparison is exact text equality.
                        if (!versionServer.equals("TEST")) {
                            if (!pInfo.versionName.equals(versionServer)) {
                                //APRO IL DIALOG PER AGGIORNARE L'APP
                                Intent intent = new Intent(MainActivity.this, UpdateVersionDialog.class);
                                startActivityForResult(intent, KEY_VERSION_REQUEST);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException ex) {
                        ProgressLoading.cancel();
                    }
                } else {
                    Utils.Toast("Errore controllo versione");
                }
                // Runs on every onResponse path, including after the catch above has already
                // cancelled the dialog.
                ProgressLoading.cancel();
            }

            @Override
            public void onFailure(Call<GetVersionModel> call, Throwable t) {
                Utils.Toast(getResources().getString(R.string.erroreVerificato));
                ProgressLoading.cancel();
            }
        });
    }

    /**
     * Collects each permission that is not yet granted and requests them all in one call with
     * request code 1, so onRequestPermissionsResult receives them together.
     */
    private void ControlloPermessi() {

        List<String> listPermissionsNeeded = new ArrayList<>();
        List<String> permissionsNotGranted = new ArrayList<>();

        if (!addPermission(listPermissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The labels record permissions for which no rationale would be shown, which is the
            // case on a first request or after "don't ask again".
            permissionsNotGranted.add("GPS");
        }

        if (!addPermission(listPermissionsNeeded, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionsNotGranted.add("GPS2");
        }

        if (!addPermission(listPermissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsNotGranted.add("Memoria");
        }

        if (!addPermission(listPermissionsNeeded, Manifest.permission.BLUETOOTH)) {
            permissionsNotGranted.add("BLUETOOTH");
        }

        if (!addPermission(listPermissionsNeeded, Manifest.permission.BLUETOOTH_ADMIN)) {
            permissionsNotGranted.add("BLUETOOTH_ADMIN");
        }

        // Whether or not any labels were collected, both branches below make the same request for
        // every missing permission.
        if (!listPermissionsNeeded.isEmpty()) {

            if (permissionsNotGranted.size() > 0) {
                String message = "Permessi da abiltiare " + permissionsNotGranted.get(0);
                for (int i = 1; i < permissionsNotGranted.size(); i++) {
                    message = message + ", " + permissionsNotGranted.get(i);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
                }

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
                }
            }

        }
    }

    /**
     * Appends the permission when it is not granted, and returns false only in that case and only
     * when no rationale should be shown; a granted permission, or any permission below API 23,
     * returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    /**
     * Handles request code 1 from ControlloPermessi; any other code goes to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // The defaults are 0, which equals PERMISSION_GRANTED, so one of the four checked
                // permissions that is absent from this result counts as granted.
                // WRITE_EXTERNAL_STORAGE is not among the four checked.
                Map<String, Integer> perm = new HashMap<>();
                // Initial
                perm.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
                perm.put(Manifest.permission.ACCESS_COARSE_LOCATION, 0);
                perm.put(Manifest.permission.BLUETOOTH, 0);
                perm.put(Manifest.permission.BLUETOOTH_ADMIN, 0);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perm.put(permissions[i], grantResults[i]);
                // Check for location and bluetooth permissions
                if (perm.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || perm.get(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || perm.get(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                        || perm.get(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                    // Permission Denied
                    Utils.Toast(getResources().getString(R.string.permessi));
                    // A denial asks again, but only while a permission can still be asked for:
                    // after "don't ask again" a request is denied at once, with no rationale.
                    for (String permission : permissions) {
                        // Only the first permission that still allows a rationale triggers the new
                        // request; break stops further requests in the same pass.
                        if (shouldShowRequestPermissionRationale(permission)) {
                            ControlloPermessi();//RICHIAMO PERMISSION
                            break;
                        }
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A back press first closes an open drawer and leaves the screen only when the drawer is
     * already shut.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Keeps the options menu in myMenu; returning true makes it visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /**
         * Inflate the menu; this adds items to the action bar if it is present.
         */
        myMenu = menu;
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        /**
         * Handle navigation view item clicks here.
         */
        int id = item.getItemId();

        Fragment frag = null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Every drawer selection resets the shared refresh button in the activity layout to its
        // default text and makes it visible, even when the choice opens no fragment.
        Button refresh = findViewById(R.id.refresh_top);
        refresh.setText("AGGIORNA");
        refresh.setVisibility(View.VISIBLE);

        switch (id) {
            case R.id.nav_delivering: {
                frag = new OrdersDelivering();
                break;
            }
            case R.id.nav_accepted: {
                frag = new OrdersAccepted();
                break;
            }
            case R.id.nav_prepared: {
                frag = new OrdersPrepared();
                break;
            }
            case R.id.nav_pending: {
                frag = new OrdersPending();
                break;
            }
            case R.id.nav_confirmed: {
                frag = new OrdersConfirmed();
                break;

            }
            case R.id.nav_completed: {
                frag = new OrdersCompleted();
                break;
            }
            case R.id.nav_menu: {
                frag = new valvanex.fortogocompany.ui.menu.Menu();
                break;
            }
            case R.id.nav_profilo: {
                frag = new Profilo();
                break;
            }
            // The logout dialog leaves frag null, so no fragment is replaced and the drawer stays
            // open behind the dialog.
            case R.id.nav_esci: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.effettuaLogout)).setPositiveButton("SI", dialogClickListener)
                        .setNegativeButton("NO", dialogClickListener).show();
                break;
            }
            case R.id.nav_prenotazioneTavoli: {
                frag = new PrenotazioneTavoli();
                break;
            }
            // Opens the company picker and finishes this activity; execution then continues into
            // default, which also builds an OrdersPending fragment.
            case R.id.nav_company: {
                Intent intent = new Intent(getApplicationContext(), MyCompanies.class);
                startActivity(intent);
                finish();
            }
            // nav_company prosegue qui
            default: {
                frag = new OrdersPending();
                break;
            }
        }

        // Only selections that produced a fragment replace the container and close the drawer.
        // Returning true marks the tapped item as selected.
        if (frag != null) {
            transaction.replace(R.id.container, frag);
            transaction.commit();
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    /**
     * Only the positive button does anything; the negative one simply lets the dialog close.
     */
    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                logout();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
        }
    };

    /**
     * Clears both the stored user row and the in-memory session, then returns to Login and
     * finishes this activity.
     */
    public void logout() {
        MyDatabase myDbHelper = new MyDatabase(getApplicationContext());
        myDbHelper.open();

        UserTable userTable = new UserTable(myDbHelper.mydb);
        // The row is deleted by GUID before authModel.clear(), because the GUID has to be read
        // from the session before it is cleared.
        userTable.delete(authModel.getGuid());

        myDbHelper.close();

        authModel.clear();

        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgLogout), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getApplicationContext(), Login.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shared by the toolbar, the drawer layout and the drawer header. It returns false, so the
     * touch is never consumed and normal touch handling still runs.
     */
    final View.OnTouchListener closeKeyboard = (v, event) -> {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return false;
    };

    /**
     * When the drawer is open, returning false without calling super keeps this back key press
     * from reaching the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume is reported to MyApplication, and onPause reports the matching pause.
        MyApplication.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.activityPaused();
    }

    /**
     * Undoes what onCreate and checkOrdersPending set up: the push receiver, the pending alarm
     * timer and the progress dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same release check as in onCreate, so the receiver is removed from the registry it
        // was added to.
        if (!Build.VERSION.RELEASE.equals("14")) {
            LocalBroadcastManager.getInstance(MyApplication.getGlobalContext()).unregisterReceiver(mNewPush);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unregisterReceiver(mNewPush);
        }
        //fermo l'allarme degli ordini in attesa
        if (handlerAlarm != null && runAlarm != null) {
            // Without this, the self-reposting runAlarm would keep running and keep opening alarm
            // dialogs after the activity is gone.
            handlerAlarm.removeCallbacks(runAlarm);
        }
        // The version check shows it even on the Login path, where onCreate has called finish().
        ProgressLoading.dismiss();
    }


    /**
     * Handles pushes broadcast under NotificationOpenedHandler.NEW_PUSH; intents without a
     * TYPE_ORDER extra are ignored. The type chooses which dialog to open, and the order number is
     * passed on to it.
     */
    private BroadcastReceiver mNewPush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent.hasExtra("TYPE_ORDER")) {

                // With no paired printer and the company setting exactly "True", the printer scan
                // screen opens with request code 115. The outer else runs when a printer is
                // already paired.
                if (!Printooth.INSTANCE.hasPairedPrinter()) {
                    if (Objects.equals(authModel.getPrinterEnabled(), "True")) {
                        startActivityForResult(new Intent(getApplicationContext(), ScanningActivity.class), 115);
                        Log.e("STAMPANTE: ", "ABILITATA");
                    } else {
                        Log.e("STAMPANTE: ", "NON ABILITATA");
                    }
                } else {
                    Log.e("STAMPANTE: ", "NON ABBINATA");
                }

                // Both values come from the push extras; orderNumber is null when the push carried
                // no order number.
                String type = intent.getStringExtra("TYPE_ORDER");

                String orderNumber = intent.getStringExtra(OrdersDetailViewPager.N_ORDINE);

                // A server-driven recheck, handled by the same method that runs in onCreate.
                if (type.equals("CheckUpdateAPP")) {
                    Log.e("MAIN PUSH", "CHECK_UPDATE_APP");
                    ControlloVersioneAPP();
                }
                // Both booking types open their dialog with KEY_PRENOTAZIONE_REQUEST, so
                // onActivityResult shows the bookings screen whatever result the dialog returns.
                if (type.equals("PrenotazioneTavolo")) {
                    Log.e("MAIN PUSH", "PRENOTAZIONE_TAVOLO");
                    Intent intentPrenotazioneDialog = new Intent(MainActivity.this, OrderTableDialog.class);
                    intentPrenotazioneDialog.putExtra(OrdersDetailViewPager.N_ORDINE, orderNumber);
                    startActivityForResult(intentPrenotazioneDialog, KEY_PRENOTAZIONE_REQUEST);
                }
                if (type.equals("PrenotazioneTavoloAnnullata")) {
                    Log.e("MAIN PUSH", "PRENOTAZIONE_TAVOLO_ANNULLATA");
                    Intent intentPrenotazioneDialog = new Intent(MainActivity.this, OrderTableAnnullatoDialog.class);
                    intentPrenotazioneDialog.putExtra(OrdersDetailViewPager.N_ORDINE, orderNumber);
                    startActivityForResult(intentPrenotazioneDialog, KEY_PRENOTAZIONE_REQUEST);
                }


                // Opens the same alarm dialog that the pending-order timer uses, with the order
                // number added as an extra.
                if (type.equals("InAttesaDiConferma")) {
                    Log.e("MAIN PUSH", "ORDINE IN ATTESA DI CONFERMA");
                    try {
                        Log.e("MAIN PUSH", "ORDINE ANNULLATO");
                        Intent intentAlarmDie = new Intent(MainActivity.this, AlarmOrderDialog.class);
                        intentAlarmDie.putExtra(OrdersDetailViewPager.N_ORDINE, orderNumber);
                        startActivityForResult(intentAlarmDie, MainActivity.KEY_ALARM_REQUEST);
                    } catch (Exception ex) {
                        Log.e("MAIN PUSH", ex.toString());
                    }
                }
                //GESTIONE ALARM

                if (type.equals("OrdineAnnullato")) {
                    try {
                        Log.e("MAIN PUSH", "ORDINE ANNULLATO");
                        Intent intentAlarmDie = new Intent(MainActivity.this, AlarmOrderCancelledDialog.class);
                        intentAlarmDie.putExtra(OrdersDetailViewPager.N_ORDINE, orderNumber);
                        startActivityForResult(intentAlarmDie, KEY_ALARM_CANCELLED_REQUEST);
                    } catch (Exception ex) {
                        Log.e("MAIN PUSH", ex.toString());
                    }
                } else if (type.equals("OrdineAccettato")) {
                    try {
                        Log.e("MAIN PUSH", "ACCETTATO DA CORRIERE");
                        // Couriers' acceptances raise a dialog only when the courier alarm setting
                        // is on; otherwise nothing else happens for this type.
                        if (AuthModel.getInstance().getAlarmCorriere()) {
                            Intent intentAlarmDie = new Intent(MainActivity.this, AlarmOrderAcceptedDialog.class);
                            intentAlarmDie.putExtra(OrdersDetailViewPager.N_ORDINE, orderNumber);
                            startActivityForResult(intentAlarmDie, KEY_ALARM_CORRIERE_REQUEST);
                        }
                    } catch (Exception ex) {
                        Log.e("MAIN PUSH", ex.toString());
                    }
                } else {
                    // This else pairs only with the two checks above it, so every other type,
                    // including CheckUpdateAPP, the booking types and InAttesaDiConferma, also
                    // ends here and replaces the container with OrdersPending.
                    mIsAlertDie = false;
                    goToOrderPending();
                }

            }
        }
    };

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Starts or stops the repeating alarm based on the shared pending list. An existing timer is
     * stopped only when the list is empty; a new timer is created only when the list is not empty
     * and none exists. A call with a non-empty list while a timer already runs changes nothing.
     * Any exception is swallowed.
     */
    @Override
    public void checkOrdersPending() {
        try {
            List<OrderPending> list = AuthModel.getInstance().getListPending();
            //SE SONO ATTIVO O L'ALERT DI DIE E' STATO GIA MOSTRATO
            if (mIsAlertDie || list.isEmpty() && handlerAlarm != null && runAlarm != null) {
                handlerAlarm.removeCallbacks(runAlarm);
                handlerAlarm = null;
                runAlarm = null;
                return;
            }
            // A timer is created only when none exists. It keeps running while the alarm setting
            // is off, so the alarm comes back when the setting is switched on again.
            if (!list.isEmpty() && handlerAlarm == null) {
                // The no-argument Handler binds to the looper of the thread making this call, and
                // runAlarm runs there.
                handlerAlarm = new Handler();
                runAlarm = () -> {

                    //SE SUONERIE DISATTIVE NON FARE NULLA
                    if (AuthModel.getInstance().getAlarm()) {
                        startActivityForResult(new Intent(this, AlarmOrderDialog.class), KEY_ALARM_REQUEST);
                    }
                    // The runnable reposts itself on every run, so it repeats until
                    // removeCallbacks is called in this method or in onDestroy.
                    handlerAlarm.postDelayed(runAlarm, Settings.DEFAULT_TIME_ALARM);
                };

                // DEFAULT_TIME_ALARM is 3 minutes. The first alarm fires 3 minutes after pending
                // orders appear, then every 3 minutes while the alarm setting is on.
                handlerAlarm.postDelayed(runAlarm, Settings.DEFAULT_TIME_ALARM);
            }
        } catch (Exception ex) {
            //NIENTE PER IL MOMENTO
        }
    }

    /**
     * Removes the order with this id from the shared list, writes the list back and re-runs
     * checkOrdersPending, so removing the last order stops the alarm.
     */
    @Override
    public void deleteOrderPending(String id) {
        List<OrderPending> list = AuthModel.getInstance().getListPending();
        for (OrderPending orderPending : list) {
            if (orderPending.getId().equals(id)) {
                // The break is needed: continuing the enhanced for loop after remove would throw
                // ConcurrentModificationException. Only the first order with a matching id is
                // removed.
                list.remove(orderPending);
                break;
            }
        }
        AuthModel.getInstance().setListPending(list);

        checkOrdersPending();
    }

    /**
     * Called from the push receiver, which can run while the activity's state is already saved.
     */
    private void goToOrderPending() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.container, new OrdersPending());
            // commit() would throw once the state is saved; commitAllowingStateLoss accepts that
            // this change may be lost on restore. Any exception is logged rather than allowed to
            // crash the app.
            ft.commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Errore cambio attivita");
        }
    }

    /**
     * Adds the detail view over the current fragment instead of replacing it, and records it on
     * the back stack under its class name, so back returns to the list underneath.
     */
    private void goToOrderDetail(String idOrder) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.container, OrdersDetailViewPager.newInstance(idOrder, true), OrdersDetailViewPager.class.getName());
        ft.addToBackStack(OrdersDetailViewPager.class.getName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Syncs the drawer's checked item with a status key sent by a fragment; for example
     * "Order_Status_Delivered" checks nav_completed. Unknown keys leave the selection unchanged.
     */
    @Override
    public void changeNavigationItemSelected(String item) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        switch (item) {
            case "Order_Status_Confirmed":
                menu.findItem(R.id.nav_confirmed).setChecked(true);
                break;
            case "Order_Status_Pending":
                menu.findItem(R.id.nav_pending).setChecked(true);
                break;
            case "Order_Status_Delivering":
                menu.findItem(R.id.nav_delivering).setChecked(true);
                break;
            case "Order_Status_Prepared":
                menu.findItem(R.id.nav_prepared).setChecked(true);
                break;
            case "Order_Status_Delivered":
                menu.findItem(R.id.nav_completed).setChecked(true);
                break;
        }
    }

    /**
     * Clears the session the same way logout does and opens Login, but unlike logout it does not
     * finish this activity.
     */
    @Override
    public void tokenExpired() {
        Utils.Toast(getResources().getString(R.string.sessioneScaduta));
        MyDatabase myDbHelper = new MyDatabase(this);
        myDbHelper.open();

        UserTable userTable = new UserTable(myDbHelper.mydb);
        userTable.delete(authModel.getGuid());

        myDbHelper.close();

        authModel.clear();

        startActivity(new Intent(this, Login.class));
    }

    /**
     * Routes dialog results to a fragment. Alarm results switch the fragment only when the dialog
     * returned its matching RESPONSE code; the booking request switches it for any result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult:", resultCode + "");
        super.onActivityResult(requestCode, resultCode, data);
        // Any resultCode, including a cancel, leads to the bookings screen.
        if (requestCode == KEY_PRENOTAZIONE_REQUEST) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, new PrenotazioneTavoli());
            transaction.commit();
        }
        if (requestCode == KEY_ALARM_REQUEST && resultCode == KEY_ALARM_RESPONSE) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, new OrdersPending());
            transaction.commit();
        }
        if (requestCode == KEY_ALARM_CORRIERE_REQUEST && resultCode == KEY_ALARM_CORRIERE_RESPONSE) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, new OrdersAccepted());
            transaction.commit();
        }
        if (requestCode == KEY_ALARM_CANCELLED_REQUEST && resultCode == KEY_ALARM_CANCELLED_RESPONSE) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, new OrdersPending());
            transaction.commit();
        }
    }

    /**
     * Fetches which order states are enabled for the current company and stores them in authModel.
     */
    public void callGetStatusOrders() {

        try {

            if (CheckConnessione.isConnected(this)) {
                ProgressLoading.setTitle("");
                ProgressLoading.setCancelable(false);
                ProgressLoading.setMessage(getResources().getString(R.string.loading));
                ProgressLoading.show();

                // The two-letter language of the device locale, for example "it", is sent so the
                // server can localise its reply.
                String lingua = Locale.getDefault().getLanguage();
                companyService = ApiUtils.getApiCompanyService();
                companyService.getOrderEnabledByIdResponseModel(lingua, authModel.getToken(), authModel.getIdCompany()).enqueue(new Callback<GetOrderEnabledByIdResponseModel>() {
                    @Override
                    public void onResponse(Call<GetOrderEnabledByIdResponseModel> call, Response<GetOrderEnabledByIdResponseModel> response) {
                        // A 401 status means the token has expired and leads to tokenExpired; any
                        // other failure only shows a toast. The dialog is cancelled on every path.
                        if (response.code() < 400 && response.body() != null) {
                            authModel.setOrdersEnabled(response.body().getContent());
                        } else if (response.code() == 401)
                            tokenExpired();
                        else
                            Utils.Toast(getResources().getString(R.string.erroreVerificato));
                        ProgressLoading.cancel();
                    }

                    @Override
                    public void onFailure(Call<GetOrderEnabledByIdResponseModel> call, Throwable t) {
                        Utils.Toast(getResources().getString(R.string.erroreVerificato));
                        ProgressLoading.cancel();
                    }
                });

            } else {
                Utils.Toast(getResources().getString(R.string.assenzaConnessione));
                ProgressLoading.cancel();
            }
        } catch (Exception ex) {
            // Any exception thrown while building or queueing the request is reported as a missing
            // connection, and ProgressLoading is not cancelled on this path.
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
        }
    }
}
