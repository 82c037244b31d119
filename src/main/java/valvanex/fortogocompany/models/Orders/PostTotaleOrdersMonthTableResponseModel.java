/*
 * Gson fills these from the Success and Content keys; a missing Success leaves false.
 */
package valvanex.fortogocompany.models.Orders;

import com.google.gson.annotations.SerializedName;

public class PostTotaleOrdersMonthTableResponseModel {

    @SerializedName("Success")
    public boolean success;

    @SerializedName("Content")
    public PostTotaleOrdersMonthTableContentModel content;

}
