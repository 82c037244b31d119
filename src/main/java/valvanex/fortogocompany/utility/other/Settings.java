/*
 * Holds app-wide constants: a debug flag, the server base taken from a string resource, request
 * path strings, error field names, order status keys, default timings, an intent name, a connected
 * device label and printer aliases. Every member is a literal constant except BASE_PATH, which is
 * read from resources.
 */
package valvanex.fortogocompany.utility.other;

import valvanex.fortogocompany.MyApplication;
import valvanex.fortogocompany.R;

public class Settings {
    /**
     * This is a compile-time constant, so code guarded by it is compiled in, and changing it
     * requires a rebuild of every class that reads it.
     */
    public static final boolean DEBUG = true;
    /**
     * The literal constants are inlined by Java at compile time, but this one is computed when the
     * class initializes, which is the first time BASE_PATH is read. MyApplication's global context
     * must therefore already be available at that point.
     */
    public static final String BASE_PATH = MyApplication.getGlobalContext().getString(R.string.BaseHost);

    /**
     * The request paths are written without a leading slash. Some end in "/" and the others do
     * not, so anything joined to them has to follow each one's own form.
     */
    public static final String LOGIN_PATH = "token";
    public static final String VERSION_APP_PATH = "Settings/GetAppVersion/company/android";
    public static final String ORDER_GET_DETAILS_BY_ID_PATH = "Order/GetOrderDetailById/";
    public static final String ORDER_GET_DETAILS_TABLE_BY_ID_PATH = "Order/GetPrenotazioneDetailById/";
    public static final String ORDER_CONFIRM_BY_ID = "Order/ConfirmOrderById/";
    public static final String ORDER_TABLE_CONFIRM_BY_ID = "Order/ConfirmPrenotazioneFromCompany/";
    public static final String ORDER_TABLE_CANCEL_BY_ID = "Order/CancelPrenotazioneFromCompany/";
    public static final String SET_ORDER_DELIVERED_BY_ID = "Order/SetOrderDeliveredByIdRest";
    public static final String CALL_COURIERS_PATH = "Order/CallCouriers";
    public static final String GET_PAGED_ORDERS = "Order/GetPagedOrdersForCompany";
    public static final String POST_TOTAL_ORDERS_MONTH_TABLE = "Order/GetSommaPrenotazioniMeseForCompany";
    public static final String GET_PAGED_ORDERS_TABLE = "Order/GetPagedPrenotazioniForCompany";
    public static final String GET_DELIVERED_ORDERS = "Order/GetDeliveredOrdersForCompany";
    public static final String FORGOT_PASSWORD_PATH = "Account/ForgotPassword";
    public static final String CHANGE_PASSWORD_PATH = "Account/ChangePassword";
    public static final String UPDATE_PROFILE_PATH = "User/UpdateUser";
    public static final String GET_ASSOCIATED_COMPANY_PATH = "Company/GetAssociatedCompanies";
    public static final String GET_ADMIN_DETAIL = "Company/GetCompanyDetailsWithEnabledApp";
    public static final String GET_ORDER_STATUS_LIST = "Order/GetOrdersForCompanyByStateList";
    public static final String GET_ORDER_ENABLED = "Company/GetOrderEnabledById";
    public static final String SET_ORDER_ENABLED = "Company/SetOrderEnabledById";
    public static final String UPDATE_PRODUCT_AVAILABILITY = "Product/UpdateProductAvailability";
    public static final String UPDATE_CATEGORY_AVAILABILITY = "Company/ToDisableCategoryCompany";
    public static final String UPDATE_AGGIUNTE_AVAILABILITY = "Company/ToDisableAggiunteCompany";
    public static final String UPDATE_VARIAZIONI_AVAILABILITY = "Company/ToDisableVariationCompany";
    public static final String UPDATE_PRODUCT = "Product/UpdateProductForCompanyApp";
    public static final String REQUEST_ERROR_ERRORS = "Errors";
    public static final String REQUEST_ERROR_MESSAGE = "Message";
    public static final String ORDER_STATUS_PENDING = "Order_Status_Pending";
    public static final String ORDER_STATUS_ACCEPTED = "Order_Status_Accepted";
    public static final String ORDER_STATUS_CONFIRMED = "Order_Status_Confirmed";
    public static final String ORDER_STATUS_PREPARED = "Order_Status_Prepared";
    public static final String ORDER_STATUS_DELIVERING = "Order_Status_Delivering";
    public static final String ORDER_STATUS_DELIVERED = "Order_Status_Delivered";
    /**
     * DEFAULT_TIME_CANCELLED_RING and DEFAULT_TIME_CORRIERE_RING hold the same value, so changing
     * one leaves the other as it is.
     */
    public static final int DEFAULT_TIME_ALARM = 180000;
    public static final int DEFAULT_TIME_RING = 120000;
    public static final int DEFAULT_TIME_CANCELLED_RING = 60000;
    public static final int DEFAULT_TIME_CORRIERE_RING = 60000;
    public static final long HTTP_CLIENT_TIMEOUT = 50;
    public static final String CONNECTED_DEVICE = "Proprietario Azienda";
    public static final String INTENT_PRINT_ORDER = "PRINT_ORDER";
    /**
     * Four printer alias strings, kept exactly as written, case and spacing included.
     */
    public static final String ALIAS_PRINTER = "MTP-II";
    public static final String ALIAS_PRINTER_2 = "MTP-2";
    public static final String ALIAS_PRINTER_3 = "MTP-3";
    public static final String ALIAS_PRINTER_4 = "BlueTooth Printer";
}
