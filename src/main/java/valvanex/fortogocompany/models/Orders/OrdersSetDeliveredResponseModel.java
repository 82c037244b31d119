/*
 * Pairs a nullable Boolean success flag with a plain String content. It has the same outer shape
 * as OrdersGetDeliveredResponseModel but no nested payload.
 */
package valvanex.fortogocompany.models.Orders;

public class OrdersSetDeliveredResponseModel {

    Boolean Success;
    String Content;

    public OrdersSetDeliveredResponseModel(Boolean success, String content) {
        Success = success;
        Content = content;
    }

    public Boolean getSuccess() {
        return Success;
    }

    public void setSuccess(Boolean success) {
        Success = success;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }
}
