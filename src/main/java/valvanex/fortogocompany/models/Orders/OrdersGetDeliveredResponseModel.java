/*
 * Outer wrapper of the delivered-orders reply, pairing a nullable Boolean success flag with the
 * OrdersGetDeliveredContentModel payload. Reading getSuccess into a boolean throws if it is null.
 */
package valvanex.fortogocompany.models.Orders;

public class OrdersGetDeliveredResponseModel {

    Boolean Success;
    OrdersGetDeliveredContentModel Content;

    public OrdersGetDeliveredResponseModel(Boolean success, OrdersGetDeliveredContentModel content) {
        Success = success;
        Content = content;
    }

    public Boolean getSuccess() {
        return Success;
    }

    public void setSuccess(Boolean success) {
        Success = success;
    }

    public OrdersGetDeliveredContentModel getContent() {
        return Content;
    }

    public void setContent(OrdersGetDeliveredContentModel content) {
        Content = content;
    }
}
