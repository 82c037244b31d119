/*
 * Carries the payload of a delivered-orders reply: two double totals, a count, an enabled flag and
 * the list of orders. It sits between OrdersGetDeliveredResponseModel, which wraps it, and
 * OrdersGetDeliveredOrderListModel, which describes each entry.
 */
package valvanex.fortogocompany.models.Orders;

import java.util.List;

public class OrdersGetDeliveredContentModel {

    double Percentage;
    double TotaleOrdini;
    /**
     * Count is stored separately from OrderList, and nothing here keeps it equal to the list size.
     */
    int Count;
    boolean OrdersEnabled;
    /**
     * The list is kept by reference and may be null; changes made through getOrderList or by
     * whoever built it show up here.
     */
    List<OrdersGetDeliveredOrderListModel> OrderList;

    public OrdersGetDeliveredContentModel(double percentage, double totaleOrdini, int count, boolean ordersEnabled, List<OrdersGetDeliveredOrderListModel> orderList) {
        Percentage = percentage;
        TotaleOrdini = totaleOrdini;
        Count = count;
        OrdersEnabled = ordersEnabled;
        OrderList = orderList;
    }

    public double getPercentage() {
        return Percentage;
    }

    public void setPercentage(double percentage) {
        Percentage = percentage;
    }

    public double getTotaleOrdini() {
        return TotaleOrdini;
    }

    public void setTotaleOrdini(double totaleOrdini) {
        TotaleOrdini = totaleOrdini;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public List<OrdersGetDeliveredOrderListModel> getOrderList() {
        return OrderList;
    }

    public void setOrderList(List<OrdersGetDeliveredOrderListModel> orderList) {
        OrderList = orderList;
    }

    public boolean isOrdersEnabled() {
        return OrdersEnabled;
    }

    public void setOrdersEnabled(boolean ordersEnabled) {
        OrdersEnabled = ordersEnabled;
    }
}
