/*
 * Declares the Retrofit endpoints the company side uses to read its details and associated
 * companies, switch order taking on or off, and change the availability of add-ons, categories,
 * variations and products. Reads are GETs keyed by a company id in the path. Writes send either
 * form fields or a JSON body built from a model object. Every method takes Accept-Language and
 * Authorization header values, which Retrofit omits when null. Calls typed Call<Void> discard the
 * response body, so callers learn only the HTTP status.
 */
package valvanex.fortogocompany.services.interfaces.company;

import valvanex.fortogocompany.models.GetAdminDetail;
import valvanex.fortogocompany.models.GetAssociatedCompaniesResponseModel;
import valvanex.fortogocompany.models.GetOrderEnabledByIdResponseModel;
import valvanex.fortogocompany.models.Orders.BaseResponseModel;
import valvanex.fortogocompany.models.Orders.UpdateAggiunteAvailabilityModel;
import valvanex.fortogocompany.models.Orders.UpdateCategoryAvailabilityModel;
import valvanex.fortogocompany.models.Orders.UpdateProductAvailabilityModel;
import valvanex.fortogocompany.models.Orders.UpdateProductModel;
import valvanex.fortogocompany.models.Orders.UpdateVariazioneAvailabilityModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CompanyService {

    /**
     * Retrofit URL-encodes the id before placing it in the path, so a slash in it becomes %2F
     * rather than a new path segment.
     */
    @GET("Company/GetCompanyDetailsWithEnabledApp/{id}")
    Call<GetAdminDetail> getAdminDetail(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Path("id") String id
    );


    @GET("Company/GetAssociatedCompanies")
    Call<GetAssociatedCompaniesResponseModel> getAssociatedCompanies(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token
    );

    @GET("Company/GetOrderEnabledById/{Id_Company}")
    Call<GetOrderEnabledByIdResponseModel> getOrderEnabledByIdResponseModel(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Path("Id_Company") String id_company
    );

    /**
     * The Boolean is written as "true" or "false". A null isenabled drops the OrdersEnabled field
     * entirely instead of sending false.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Company/SetOrderEnabledById")
    Call<Void> setOrderEnabledById(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("Id_Company") String id_company,
            @Field("OrdersEnabled") Boolean isenabled
    );

    /**
     * The body model is serialized by the converter configured on the Retrofit instance, and the
     * reply is parsed as BaseResponseModel.
     */
    @Headers("Content-Type: application/json")
    @PUT("Company/ToDisableAggiunteCompany/{Id_Company}")
    Call<BaseResponseModel> updateAggiunteAvailability(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Path("Id_Company") String id_company,
            @Body UpdateAggiunteAvailabilityModel body
    );

    /**
     * Unlike the add-on and variation variants, this returns Call<Void>, so no response model is
     * parsed.
     */
    @Headers("Content-Type: application/json")
    @PUT("Company/ToDisableCategoryCompany/{Id_Company}")
    Call<Void> updateCategoryAvailability(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Path("Id_Company") String id_company,
            @Body UpdateCategoryAvailabilityModel body
    );

    /**
     * No company id appears in the path, so any identifiers travel only inside the JSON body.
     */
    @Headers("Content-Type: application/json")
    @POST("Product/UpdateProductForCompanyApp")
    Call<BaseResponseModel> updateProduct(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Body UpdateProductModel body
    );

    /**
     * Also has no path id and returns Call<Void>; the result is known only from the HTTP status.
     */
    @Headers("Content-Type: application/json")
    @POST("Product/UpdateProductAvailability")
    Call<Void> updateProductAvailability(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Body UpdateProductAvailabilityModel body
    );

    /**
     * Follows the same pattern as updateAggiunteAvailability: company id in the path, JSON body,
     * reply parsed as BaseResponseModel.
     */
    @Headers("Content-Type: application/json")
    @PUT("Company/ToDisableVariationCompany/{Id_Company}")
    Call<BaseResponseModel> updateVariazioniAvailability(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Path("Id_Company") String id_company,
            @Body UpdateVariazioneAvailabilityModel body
    );
}
