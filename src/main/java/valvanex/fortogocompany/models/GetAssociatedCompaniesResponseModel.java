/*
 * Wraps a Success flag and a list of company entries. Success is a boxed Boolean, so it may be
 * null, and unboxing a null into a boolean throws NullPointerException. getContent returns the
 * stored list itself, not a copy.
 */
package valvanex.fortogocompany.models;

import java.util.List;

public class GetAssociatedCompaniesResponseModel {
  Boolean Success;
  List<GetAssociatedCompaniesContentModel> Content;

  public GetAssociatedCompaniesResponseModel(Boolean success,
      List<GetAssociatedCompaniesContentModel> content) {
    Success = success;
    Content = content;
  }

  public Boolean getSuccess() {
    return Success;
  }

  public void setSuccess(Boolean success) {
    Success = success;
  }

  public List<GetAssociatedCompaniesContentModel> getContent() {
    return Content;
  }

  public void setContent(List<GetAssociatedCompaniesContentModel> content) {
    Content = content;
  }
}
