/*
 * Holds the signed-in user's profile, token, company data and settings in one shared instance that
 * getInstance returns. syncUserDB fills most fields from the local user table. isPassword checks
 * typed text against the held password, hashing it with hashPassword and the current guid as salt.
 * clear puts every field back to its initial value and removes the user's push tags. Because the
 * guid is the salt, it must be loaded before isPassword can match a hashed password.
 */
package valvanex.fortogocompany.models.auth;

import valvanex.fortogocompany.db.MyDatabase;
import valvanex.fortogocompany.db.table.UserTable;
import valvanex.fortogocompany.models.Orders.OrderPending;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.onesignal.OneSignal;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class AuthModel {

    /**
     * Empty until setGuid or syncUserDB runs; isPassword salts its hash with this value, so it
     * must be the guid the stored hash was made with.
     */
    private String UserId = "";

    private String access_token = "";

    private String ruoli = "";


    private String name = "";


    private String lastName = "";


    /**
     * Holds the text exactly as given, either a hashPassword result or plain text; isPassword
     * accepts either form.
     */
    private String password = "";


    private String email = "";


    private String PhoneNumber = "";

    private String indirizzoFull = "";


    private String indirizzo = "";

    private String civico = "";

    private String citta = "";

    private String idCompany = "";

    private String nomeCompany = "";

    private int numCompany = 0;

    /**
     * Boxed, so a caller may store null here; the initializer and clear both use 0f.
     */
    private Float lat = 0f;

    private Float lng = 0f;

    private String PrinterEnabled = "";

    /**
     * Starts true and clear resets it to true; syncUserDB sets it through Boolean.valueOf, so only
     * column text equal to "true" ignoring case gives true, and anything else, null included,
     * gives false.
     */
    private Boolean OrdersEnabled = true;

    private Boolean alarm = true;

    private Boolean alarmCorriere = true;



    /**
     * clear puts a new list here rather than emptying this one, so a caller that kept the old list
     * still sees its entries.
     */
    private List<OrderPending> listPending = new ArrayList<>();


    public void setNumCompany(int numCompany) {
        this.numCompany = numCompany;
    }

    public void setIdCompany(String idCompany) {
        this.idCompany = idCompany;
    }

    public void setNomeCompany(String nomeCompany) {
        this.nomeCompany = nomeCompany;
    }

    public void setGuid(String userId) {
        UserId = userId;
    }

    public Boolean getOrdersEnabled() {
        return OrdersEnabled;
    }

    public void setOrdersEnabled(Boolean ordersEnabled) {
        OrdersEnabled = ordersEnabled;
    }

    public void setToken(String acces_token) {
        this.access_token = acces_token;
    }

    public void setRuolo(String ruoli) {
        this.ruoli = ruoli;
    }

    public void setNome(String nome) {
        this.name = nome;
    }

    public void setCognome(String cognome) {
        this.lastName = cognome;
    }

    public void setPassword(String psw) {
        this.password = psw;
    }

    public void setEmail(String mail) {
        this.email = mail;
    }

    public void setTel(String tel) {
        this.PhoneNumber = tel;
    }

    public void setIndirizzoFull(String indirizzo) {
        this.indirizzoFull = indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public void setCivico(String civico) {
        this.civico = civico;
    }

    public void setCitta(String citta) {
        this.citta = citta;
    }

    public void setLat(Float lat) {
        this.lat = lat;
    }

    public void setLng(Float lng) {
        this.lng = lng;
    }

    public void setPrinterEnabled(String printer) {
        this.PrinterEnabled = printer;
    }

    public int getNumCompany() {
        return numCompany;
    }

    public String getIdCompany() {
        return idCompany;
    }

    public String getNomeCompany() {
        return nomeCompany;
    }

    public String getGuid() {
        return UserId;
    }

    public String getToken() {
        return access_token;
    }

    public String getRuolo() {
        return ruoli;
    }

    public String getNome() {
        return this.name;
    }

    public String getCognome() {
        return this.lastName;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * The form the user table keeps a password in: PBKDF2 of it, salted with the user's guid, in
     * Base64.
     */
    public static String hashPassword(String guid, String psw) {
        try {
            // The salt is the UTF-8 bytes of "user:" followed by the guid; 10000 iterations and a
            // 256-bit key give 32 bytes, which Base64 without line breaks writes as 44 characters.
            PBEKeySpec spec = new PBEKeySpec(psw.toCharArray(), ("user:" + guid).getBytes(StandardCharsets.UTF_8), 10000, 256);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wraps the checked exception so callers need no try block; it is raised if the
            // platform lacks the algorithm or rejects the key spec.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the typed text is the user's password: the held one is its hash when read from the
     * user table, or plain text as the login reply and older installs' rows hold it.
     */
    public boolean isPassword(String typed) {
        // The plain comparison runs first and short-circuits, so the costly hash runs only when it
        // fails; typed must be non-null. Example: if both held and typed text are "abc", the
        // result is true at once; if a 44-character hash is held, typed is hashed with UserId and
        // compared.
        return typed.equals(password) || hashPassword(UserId, typed).equals(password);
    }

    public String getEmail() {
        return this.email;
    }

    public String getTel() {
        return this.PhoneNumber;
    }

    public String getIndirizzoFull() {
        return this.indirizzoFull;
    }

    public String getIndirizzo() {
        return this.indirizzo;
    }

    public String getCivico() {
        return this.civico;
    }

    public String getCitta() {
        return this.citta;
    }

    public Float getLat() {
        return lat;
    }

    public Float getLng() {
        return this.lng;
    }

    public String getPrinterEnabled() {
        return PrinterEnabled;
    }

    public Boolean getAlarm() {
        return alarm;
    }

    public Boolean getAlarmCorriere() {
        return alarmCorriere;
    }

    public void setAlarmCorriere(Boolean alarmCorriere) {
        this.alarmCorriere = alarmCorriere;
    }

    public void setAlarm(Boolean alarm) {
        this.alarm = alarm;
    }

    public List<OrderPending> getListPending() {
        return listPending;
    }

    public void setListPending(List<OrderPending> listPending) {
        this.listPending = listPending;
    }


    private static AuthModel instance;

    /**
     * Synchronized so two threads calling together cannot create two instances; the first call
     * creates one with every field at its default.
     */
    public static synchronized AuthModel getInstance() {
        if (instance == null) {
            instance = new AuthModel();
        }
        return instance;
    }

    /**
     * Replaces the shared instance; passing null makes the next getInstance build a fresh one.
     */
    public static void setInstance(AuthModel instance) {
        AuthModel.instance = instance;
    }



    /**
     * Resets each field to the same value as its initializer, the three flags included, so later
     * getInstance callers see a blank user.
     */
    public void clear() {
        UserId = "";

        access_token = "";

        ruoli = "";

        name = "";

        lastName = "";

        password = "";

        email = "";

        PhoneNumber = "";

        indirizzoFull = "";

        indirizzo = "";

        civico = "";

        citta = "";

        idCompany = "";

        nomeCompany = "";

        numCompany = 0;

        lng = lat = 0f;

        PrinterEnabled = "";

        OrdersEnabled = true;

        alarm = true;

        alarmCorriere = true;

        listPending = new ArrayList<>();

        // These tag removals run on every clear, even when no user had been loaded.
        OneSignal.deleteTag("GUID");
        OneSignal.deleteTag("RUOLO");
        OneSignal.deleteTag("NOME");
        OneSignal.deleteTag("COGNOME");
        OneSignal.deleteTag("USER");
        OneSignal.deleteTag("EMAIL");
        OneSignal.deleteTag("Email");
        OneSignal.deleteTag("AMBIENTE");
        OneSignal.deleteTag("FCM_TOKEN");
    }







    /**
     * Opens the database, copies twelve columns of the user rows into this instance, then closes
     * the cursor and the database. Fields with no column read here, such as ruoli, the address
     * parts, lat, lng, alarm and alarmCorriere, keep their current values.
     */
    public void syncUserDB(Context context) {

        MyDatabase db_helper = new MyDatabase(context);
        db_helper.open();

        UserTable db_user = new UserTable(db_helper.mydb);
        Cursor curUser = db_user.fetchUsers();

        // With several rows, each pass overwrites the previous one, so the last row's values
        // remain; with no rows nothing changes.
        if (curUser.getCount() > 0) {
            if (curUser.moveToFirst()) {
                do {
                    setGuid(curUser.getString(curUser.getColumnIndex("guid")));
                    setToken(curUser.getString(curUser.getColumnIndex("token")));
                    setNome(curUser.getString(curUser.getColumnIndex("nome")));
                    setCognome(curUser.getString(curUser.getColumnIndex("cognome")));
                    setEmail(curUser.getString(curUser.getColumnIndex("email")));
                    setPassword(curUser.getString(curUser.getColumnIndex("password")));
                    setTel(curUser.getString(curUser.getColumnIndex("tel")));
                    setIdCompany(curUser.getString(curUser.getColumnIndex("id_company")));
                    setNomeCompany(curUser.getString(curUser.getColumnIndex("nome_company")));
                    setNumCompany(curUser.getInt(curUser.getColumnIndex("num_company")));
                    setPrinterEnabled(curUser.getString(curUser.getColumnIndex("printer")));
                    setOrdersEnabled(Boolean.valueOf(curUser.getString(curUser.getColumnIndex("orders_enabled"))));
                } while(curUser.moveToNext());
            }
        }

        // The cursor is closed before the database it reads from.
        curUser.close();
        db_helper.close();

    }
}
