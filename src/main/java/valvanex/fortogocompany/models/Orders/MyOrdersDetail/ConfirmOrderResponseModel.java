/*
 * Pairs a Boolean Success flag with a String Content; the class does not implement Serializable,
 * and getSuccess can return null, which throws NullPointerException if unboxed into a boolean.
 */
package valvanex.fortogocompany.models.Orders.MyOrdersDetail;

public class ConfirmOrderResponseModel {
    private Boolean Success;
    private String Content;

    public ConfirmOrderResponseModel(Boolean success, String content) {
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
