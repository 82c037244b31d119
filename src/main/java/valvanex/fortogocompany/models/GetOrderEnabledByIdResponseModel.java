/*
 * Pairs a Success flag with a single Boolean Content. Both are boxed, so either may be null, and
 * unboxing a null throws NullPointerException.
 */
package valvanex.fortogocompany.models;

public class GetOrderEnabledByIdResponseModel {
  Boolean Success;
  Boolean Content;

  public GetOrderEnabledByIdResponseModel(Boolean success, Boolean content) {
    Success = success;
    Content = content;
  }

  public Boolean getSuccess() {
    return Success;
  }

  public void setSuccess(Boolean success) {
    Success = success;
  }

  public Boolean getContent() {
    return Content;
  }

  public void setContent(Boolean content) {
    Content = content;
  }
}
