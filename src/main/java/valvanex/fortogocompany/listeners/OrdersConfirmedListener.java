/*
 * Callback that hands the chosen order to the implementer when that order's print action is
 * clicked.
 */
package valvanex.fortogocompany.listeners;

import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyOrderListModel;

public interface OrdersConfirmedListener {
  void onClickPrintOrder(GetPagedOrdersForCompanyOrderListModel order);
}
