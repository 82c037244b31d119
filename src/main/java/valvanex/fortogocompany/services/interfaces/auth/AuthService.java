/*
 * Declares the Retrofit endpoints for account flows: reading the published app version, exchanging
 * credentials for an AuthModel, and changing, recovering or updating account data. Each method
 * becomes an HTTP request relative to the base URL the Retrofit instance is built with, and the
 * returned Call sends nothing until it is executed or enqueued. Only changePassword and
 * updateProfile take an Authorization value, which callers must already hold.
 */
package valvanex.fortogocompany.services.interfaces.auth;

import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.models.auth.GetVersionModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AuthService {

    /**
     * Takes no headers or parameters, so it can run before any login; the platform segment is
     * fixed in the path.
     */
    @GET("Settings/GetAppVersion/company/android")
    Call<GetVersionModel> getVersion();

    /**
     * Fields are form-encoded into the request body, and Retrofit drops any field whose value is
     * null, so a null client or grantType is simply not sent.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("token")
    Call<AuthModel> login(
            @Header("Accept-Language") String language,
            @Field("username") String username,
            @Field("password") String password,
            @Field("ClientType") String client,
            @Field("grant_type") String grantType
    );

    /**
     * The three password strings are sent as given; nothing here compares NewPassword with
     * ConfirmPassword.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Account/ChangePassword")
    Call<AuthModel> changePassword(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Field("OldPassword") String oldPassword,
            @Field("NewPassword") String newPassword,
            @Field("ConfirmPassword") String confirmPassword
    );

    /**
     * Either contact field may be null, and Retrofit then leaves it out of the form body.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("Account/ForgotPassword")
    Call<AuthModel> forgottenPassword(
            @Header("Accept-Language") String language,
            @Field("Email") String email,
            @Field("PhoneNumber") String phoneNumber
    );

    /**
     * guid fills the path while id travels as a separate body field, so callers must set both. A
     * null guid makes Retrofit throw IllegalArgumentException when the request is built.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("User/UpdateUser/{guid}")
    Call<AuthModel> updateProfile(
            @Header("Accept-Language") String language,
            @Header("Authorization") String token,
            @Path("guid") String guid,
            @Field("id") String id,
            @Field("Name") String name,
            @Field("LastName") String lastName,
            @Field("Email") String email,
            @Field("PhoneNumber") String phoneNumber,
            @Field("ConnectedDevice") String connectedDevice
    );

}
