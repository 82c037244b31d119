/*
 * Declares the Retrofit endpoints for handling a company's orders and table bookings. It covers
 * paged listing with date and status filters, monthly totals, detail lookups, and the actions
 * deliver, confirm, cancel and call couriers. Every POST here is form-encoded. The two GETs carry
 * the record id in the path. Each method takes Accept-Language and Authorization header values.
 * The list methods share one paging scheme: Skip and Take as ints, plus optional filters that
 * Retrofit leaves out of the form when they are null.
 */
package valvanex.fortogocompany.services.interfaces.orders;

import valvanex.fortogocompany.models.Orders.BaseResponseModel;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyResponseModel;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyTableResponseModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.ConfirmOrderResponseModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailResponseModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderTableDetailResponseModel;
import valvanex.fortogocompany.models.Orders.OrdersGetDeliveredResponseModel;
import valvanex.fortogocompany.models.Orders.OrdersSetDeliveredResponseModel;
import valvanex.fortogocompany.models.Orders.PostTotaleOrdersMonthTableResponseModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface OrdersService {

    /**
     * Id_Order is passed as text. A null orderId drops the field rather than failing on the
     * device.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Order/SetOrderDeliveredByIdRest")
    Call<OrdersSetDeliveredResponseModel> setOrderDelivered(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("Id_Order") String orderId
    );

    /**
     * skip and take are primitive ints, so they are always sent; for example, skip 20 and take 10
     * becomes Skip=20&Take=10. The date range and filters are String or Boolean and vanish from
     * the form when null, so callers send only the filters they set. Date strings pass through
     * unformatted.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Order/GetDeliveredOrdersForCompany")
    Call<OrdersGetDeliveredResponseModel> getDeliveredOrders(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("Skip") int skip,
            @Field("Take") int take,
            @Field("Id_Company") String idCompany,
            @Field("DataDa") String dataDa,
            @Field("DataA") String dataA,
            @Field("EmailUtente") String emailUtente,
            @Field("PagamentoConsegna") Boolean pagamentoConsegna,
            @Field("ConFattura") Boolean conFattura
    );

    /**
     * Anno and Mese are Strings passed through unchanged, so their format is set by the caller,
     * not by this interface.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Order/GetSommaPrenotazioniMeseForCompany")
    Call<PostTotaleOrdersMonthTableResponseModel> postTotaleOrdersMonthTable(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("Id_Company") String idCompany,
            @Field("Anno") String anno,
            @Field("Mese") String mese
    );

    /**
     * Uses the same paging and date fields as getOrders but has no status, user or payment
     * filters, and its reply is parsed as the table-booking list model.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Order/GetPagedPrenotazioniForCompany")
    Call<GetPagedOrdersForCompanyTableResponseModel> getOrdersTables(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("Skip") int skip,
            @Field("Take") int take,
            @Field("Id_Company") String idCompany,
            @Field("DataDa") String dataDa,
            @Field("DataA") String dataA
    );

    /**
     * Status holds a single state; getOrdersByStateList is the variant for several states, and
     * both parse into GetPagedOrdersForCompanyResponseModel.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Order/GetPagedOrdersForCompany")
    Call<GetPagedOrdersForCompanyResponseModel> getOrders(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("Skip") int skip,
            @Field("Take") int take,
            @Field("Id_Company") String idCompany,
            @Field("DataDa") String dataDa,
            @Field("DataA") String dataA,
            @Field("Status") String status,
            @Field("EmailUtente") String emailUtente,
            @Field("PagamentoConsegna") Boolean pagamentoConsegna,
            @Field("ConFattura") Boolean conFattura
    );

    /**
     * Retrofit sends each array element as its own StatusList field, so {"A","B"} becomes
     * StatusList=A&StatusList=B. Null elements are skipped, and a null or empty array sends no
     * StatusList at all.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Order/GetOrdersForCompanyByStateList")
    Call<GetPagedOrdersForCompanyResponseModel> getOrdersByStateList(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("Skip") int skip,
            @Field("Take") int take,
            @Field("Id_Company") String idCompany,
            @Field("DataDa") String dataDa,
            @Field("DataA") String dataA,
            @Field("StatusList") String[] statusList,
            @Field("EmailUtente") String emailUtente,
            @Field("PagamentoConsegna") Boolean pagamentoConsegna,
            @Field("ConFattura") Boolean conFattura
    );

    /**
     * When noteCorrieri is null, only Id_Order is posted.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Order/CallCouriers")
    Call<BaseResponseModel> callCouriers(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("Id_Order") String idOrder,
            @Field("NoteCorrieri") String noteCorrieri
    );

    /**
     * Shares its response type ConfirmOrderResponseModel with the three table-booking actions
     * below.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Order/ConfirmOrderById/")
    Call<ConfirmOrderResponseModel> confirmOrder(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("Id_Order") String idOrder
    );

    /**
     * Posts the same single id field to the same path as cancelTableOrder, so the two methods
     * produce identical requests.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Order/CancelPrenotazioneFromCompany/")
    Call<ConfirmOrderResponseModel> deleteTableOrder(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("id") String id
    );

    /**
     * NuovoOrario carries dataOrario unchanged. If it is null, only the booking id is posted.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Order/ConfirmPrenotazioneFromCompany/")
    Call<ConfirmOrderResponseModel> confirmTableOrder(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("id") String id,
            @Field("NuovoOrario") String dataOrario
    );

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Order/CancelPrenotazioneFromCompany/")
    Call<ConfirmOrderResponseModel> cancelTableOrder(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("id") String id
    );

    /**
     * The id is URL-encoded into the path. A null id makes Retrofit throw IllegalArgumentException
     * when the request is built.
     */
    @GET("Order/GetOrderDetailById//{id}")
    Call<OrderDetailResponseModel> getOrderDetail(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Path("id") String id
    );

    /**
     * Same lookup shape as getOrderDetail, but for a table booking, parsed into
     * OrderTableDetailResponseModel.
     */
    @GET("Order/GetPrenotazioneDetailById//{id}")
    Call<OrderTableDetailResponseModel> getOrderTableDetail(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Path("id") String id
    );
}
