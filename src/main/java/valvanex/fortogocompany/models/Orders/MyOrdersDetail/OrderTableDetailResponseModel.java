/*
 * Wraps an OrderTableDetailContentModel with a Boolean Success flag, in the same shape as
 * OrderDetailResponseModel. It does not implement Serializable, and getSuccess may return null,
 * which throws NullPointerException if unboxed into a boolean.
 */
package valvanex.fortogocompany.models.Orders.MyOrdersDetail;

public class OrderTableDetailResponseModel {
    private Boolean Success;
    private OrderTableDetailContentModel Content;

    public OrderTableDetailResponseModel(Boolean success, OrderTableDetailContentModel content) {
        Success = success;
        Content = content;
    }

    public Boolean getSuccess() {
        return Success;
    }

    public void setSuccess(Boolean success) {
        Success = success;
    }

    public OrderTableDetailContentModel getContent() {
        return Content;
    }

    public void setContent(OrderTableDetailContentModel content) {
        Content = content;
    }
}
