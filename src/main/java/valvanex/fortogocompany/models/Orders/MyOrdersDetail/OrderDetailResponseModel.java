/*
 * Wraps an OrderDetailContentModel with a Boolean Success flag. The wrapper does not implement
 * Serializable, while its Content does. Either field may be null, so check Success and Content
 * before use.
 */
package valvanex.fortogocompany.models.Orders.MyOrdersDetail;

public class OrderDetailResponseModel {
    private Boolean Success;
    private OrderDetailContentModel Content;

    public OrderDetailResponseModel(Boolean success, OrderDetailContentModel content) {
        Success = success;
        Content = content;
    }

    public Boolean getSuccess() {
        return Success;
    }

    public void setSuccess(Boolean success) {
        Success = success;
    }

    public OrderDetailContentModel getContent() {
        return Content;
    }

    public void setContent(OrderDetailContentModel content) {
        Content = content;
    }
}
