/*
 * Describes a promo or discount attached to an order through public fields. Gson fills each field
 * by matching its @SerializedName key exactly, case included, and uses the implicit no-argument
 * constructor.
 */
package valvanex.fortogocompany.models.Orders.MyOrdersDetail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderPromoDiscountModel implements Serializable {
    @SerializedName("Id")
    public String id;
    @SerializedName("StartDate")
    public String startDate;
    @SerializedName("EndDate")
    public String endDate;
    @SerializedName("Code")
    public String code;
    @SerializedName("MaxUsage")
    public int maxUsage;
    @SerializedName("Percentage")
    public float percentage;
    @SerializedName("Enabled")
    public boolean enabled;
    @SerializedName("Id_Company")
    public String companyID;
    @SerializedName("MinimumOrder")
    public String minimumOrder;
    @SerializedName("DiscountType")
    public int discountType;
    /**
     * This key is lower-camel "onDelivery", unlike the capitalized keys around it; JSON that sends
     * "OnDelivery" leaves the field at false.
     */
    @SerializedName("onDelivery")
    public boolean onDelivery;
    @SerializedName("DiscountValue")
    public float discountValue;
}
