/*
 * Gson fills these two fields from a reply's "Content" and "Success" keys.
 */
package valvanex.fortogocompany.models.auth;

import com.google.gson.annotations.SerializedName;

public class GetVersionModel {
    @SerializedName("Content")
    public VersionModel content;


    @SerializedName("Success")
    public boolean success;


}
