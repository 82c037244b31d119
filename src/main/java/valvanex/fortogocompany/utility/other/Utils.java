package valvanex.fortogocompany.utility.other;

import valvanex.fortogocompany.MyApplication;
import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailContentModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderPromoDiscountModel;

import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /**
     * Zero returns the R.string.zero text. The "#.00" pattern drops the leading zero, so values
     * below 1 get one prepended: 0.5 gives "0.50". The decimal separator follows the default
     * locale.
     */
    public static String decimalFormat(double price) {
        if (price == 0) {
            return MyApplication.getGlobalContext().getResources().getString(R.string.zero);
        }
        DecimalFormat df = new DecimalFormat("#.00");

        return price < 1 ? "0" + df.format(price) : df.format(price);
    }

    public static void Toast(String stringText) {
        Toast.makeText(MyApplication.getGlobalContext(), stringText, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null when the value is null or does not match dd-MM-yyyy HH:mm.
     */
    public static Date getDate(String value) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A fixed discountValue takes precedence over percentage. percentage is a fraction, so an
     * amount of 20 with 0.1 gives 2. With no model, or both fields zero, the result is 0.
     */
    public static double getDiscount(double amount, OrderPromoDiscountModel orderPromoDiscountModel) {
        double sum = 0;
        if (orderPromoDiscountModel != null) {
            if (orderPromoDiscountModel.discountValue != 0) {
                sum = orderPromoDiscountModel.discountValue;
            } else {
                if (orderPromoDiscountModel.percentage != 0) {
                    sum = orderPromoDiscountModel.percentage * amount;
                }
            }
        }
        return sum;
    }

    /**
     * Starts from subtotal - discount, and a fixed discountValue replaces that. Otherwise the
     * difference is scaled by percentage: 30 - 25 = 5, and with 0.5 the result is 2.5. If both
     * fields are zero, the plain difference is returned.
     */
    public static double getPromo(double subtotal, double discount, OrderPromoDiscountModel orderPromoDiscountModel) {
        double sum = 0;
        if (orderPromoDiscountModel != null) {
            sum = subtotal - discount;
            if (orderPromoDiscountModel.discountValue != 0) {
                sum = orderPromoDiscountModel.discountValue;
            } else {
                if (orderPromoDiscountModel.percentage != 0) {
                    sum = sum * orderPromoDiscountModel.percentage;
                }
            }
        }
        return sum;
    }

    /**
     * What the customer pays for the order: the subtotal less the discount and the promo that
     * getDiscount and getPromo give, plus the delivery cost.
     */
    public static double getTotal(OrderDetailContentModel order) {
        double discount = getDiscount(order.getSubTotale(), order.getDiscount());
        return order.getSubTotale() - discount - getPromo(order.getSubTotale(), discount, order.getPromo()) + order.getCostoConsegna();
    }
}
