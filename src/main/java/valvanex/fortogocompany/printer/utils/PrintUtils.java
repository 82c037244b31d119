/*
 * Builds lists of Printooth text printables for receipts: a daily summary of delivered orders, a
 * table booking slip and a full delivery slip. Each public method returns an empty list for null
 * input, and the summary also does so for an empty list. Otherwise each adds its blocks in print
 * order, from the getCompanyName header to the getEnd marker. The helpers fix the PC858 character
 * code, alignment, size and bold for each kind of block, so every slip shares one layout. Money
 * text goes through Utils.decimalFormat, and the discount, promo and total figures come from
 * Utils.
 */
package valvanex.fortogocompany.printer.utils;

import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailContentModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailIndirizzoModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailOrderDetailsModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderTableDetailContentModel;
import valvanex.fortogocompany.models.Orders.OrdersGetDeliveredOrderListModel;
import valvanex.fortogocompany.printer.models.ProductModel;
import valvanex.fortogocompany.utility.other.Utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.mazenrashed.printooth.data.printable.Printable;
import com.mazenrashed.printooth.data.printable.TextPrintable;
import com.mazenrashed.printooth.data.printer.DefaultPrinter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrintUtils {


    /**
     * Keeps only orders whose delivery time parses and falls on the device's current day; for
     * example, today's orders with subtotals 12.5 and 7.8 plus one from yesterday give two entries
     * and a daily total of 20.3 before formatting.
     */
    public static ArrayList<Printable> printOrdersList(List<OrdersGetDeliveredOrderListModel> list) {
        ArrayList<Printable> toPrint = new ArrayList<>();
        // Null or empty input prints nothing, but a list with no order from today still prints the
        // header, a zero total and the end marker.
        if(list == null || list.isEmpty())
            return toPrint;
        double ordersDaily = 0;
        toPrint.add(getCompanyName().setNewLinesAfter(1).build());

        StringBuilder details = new StringBuilder();
        for (OrdersGetDeliveredOrderListModel orderListModel : list) {
            Date date = Utils.getDate(orderListModel.getOrarioConsegna());
            // An order whose date comes back null is skipped, neither listed nor summed.
            if(date != null && DateUtils.isToday(date.getTime())) {
                ordersDaily = ordersDaily + orderListModel.getSubTotale();
                details.append("ID ORDINE: ")
                        .append(orderListModel.getOrderNumber())
                        .append("\n")
                        .append("PREZZO: ")
                        .append(Utils.decimalFormat(orderListModel.getSubTotale()))
                        .append(" EUR")
                        .append("\n")
                        .append("DATA: ").append(orderListModel.getOrarioConsegna())
                        .append("\n")
                        .append("------------------------------")
                        .append("\n");

            }
        }
        // The total is appended to the same builder as the entries, so entries and total print as
        // one block followed by one blank line.
        toPrint.add(getText(details.append("ORDINI GIORNALIERI: ").append(Utils.decimalFormat(ordersDaily)).append(" EUR").toString()).setNewLinesAfter(1).build());

        toPrint.add(getEnd().build());

        return toPrint;
    }

    /**
     * Lays out a table booking: status, delivery time and order number in large bold centered
     * text, then the customer block, then the note only when one exists.
     */
    public static ArrayList<Printable> printOrderTableDetail(OrderTableDetailContentModel detailContentModel) {

        ArrayList<Printable> toPrint = new ArrayList<>();

        if(detailContentModel == null)
            return toPrint;

        String name = detailContentModel.getNomeCliente();
        // An empty or null phone or seat count becomes "", so the customer block shows a blank
        // there rather than the text "null".
        String num = !TextUtils.isEmpty(detailContentModel.getTelefono()) ? detailContentModel.getTelefono() : "";
        String person = !TextUtils.isEmpty(detailContentModel.getNumeroPostiPrenotazione()) ? detailContentModel.getNumeroPostiPrenotazione() : "";

        toPrint.add(getCompanyName().build());
        toPrint.add(getCenterText("------------------------------\n").build());
        // getStatus must be non-null, since toUpperCase is called on it directly; the same holds
        // in printOrderDetail.
        toPrint.add(getCenterText(detailContentModel.getStatus().toUpperCase()).setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE()).setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD()).build());
        toPrint.add(getCenterText("------------------------------\n").build());
        toPrint.add(getCenterText("CONSEGNA\n").setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE()).setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD()).build());
        toPrint.add(getDeliveryDate(detailContentModel.getOrarioConsegna() + "\n").build());
        toPrint.add(getCenterText("N.ORDINE: " + detailContentModel.getOrderNumber() + "\n").setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE()).setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD()).build());
        toPrint.add(getCenterText("------------------------------\n").build());
        toPrint.add(getCenterText("CLIENTE: " + name + "\n" + num + "\nPERSONE: " + person + "\n").setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE()).setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD()).build());

        if (!TextUtils.isEmpty(detailContentModel.getNote())) {
            toPrint.add(getCenterText("------------------------------\n").build());
            toPrint.add(getNote(detailContentModel.getNote()).setNewLinesAfter(1).build());
            toPrint.add(getCenterText("------------------------------\n").build());
        }

        toPrint.add(getEnd().build());

        return  toPrint;
    }


    /**
     * Builds the full delivery slip. The customer and address text is assembled first but printed
     * near the end, after the products and the payment line, and before the subtotal lines and the
     * total.
     */
    public static ArrayList<Printable> printOrderDetail(OrderDetailContentModel contentModel) {

        ArrayList<Printable> toPrint = new ArrayList<>();

        if (contentModel == null)
            return toPrint;

        // Optional parts are added only when non-empty, each on its own line; name N, address Main
        // St, civico 4, city C, province P, cap 123 and floor 2 give "N\nMain St,
        // 4\nC(P)\n123\nPiano: 2".
        StringBuilder sb = new StringBuilder();

        String name = contentModel.getNomeCliente();
        sb.append(name).append("\n");

        String phone = contentModel.getTelefono();
        if (!TextUtils.isEmpty(phone)) {
            sb.append(phone).append("\n");
        }

        // getIndirizzo must return a model, since its fields are read with no null check.
        OrderDetailIndirizzoModel orderDetailIndirizzoModel = contentModel.getIndirizzo();

        String address = orderDetailIndirizzoModel.getIndirizzo();
        sb.append(address);

        String civico = orderDetailIndirizzoModel.getNumCivico();
        if (!TextUtils.isEmpty(civico)) {
            sb.append(", ").append(civico);
        }
        sb.append("\n");
        String citta = orderDetailIndirizzoModel.getCitta();
        sb.append(citta);

        String provincia = orderDetailIndirizzoModel.getProvincia();
        if (!TextUtils.isEmpty(provincia)) {
            sb.append("(").append(provincia).append(")");
        }
        sb.append("\n");
        String cap = orderDetailIndirizzoModel.getCap();
        sb.append(cap);

        int floor = orderDetailIndirizzoModel.getPiano();
        // A floor of 0 is treated as absent and adds no line.
        if (floor != 0) {
            sb.append("\n").append("Piano: ").append(floor);
        }

        String door = orderDetailIndirizzoModel.getInterno();
        if (!TextUtils.isEmpty(door)) {
            sb.append("\n").append("Interno: ").append(door);
        }

        String bell = orderDetailIndirizzoModel.getCitofono();
        if (!TextUtils.isEmpty(bell)) {
            sb.append("\n").append("Citofono: ").append(bell);
        }


        List<OrderDetailOrderDetailsModel> listProduct = contentModel.getOrderDetails();


        toPrint.add(getCompanyName().build());
        toPrint.add(getCenterText("------------------------------\n").build());
        toPrint.add(getCenterText(contentModel.getStatus().toUpperCase()).setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE()).setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD()).build());
        toPrint.add(getCenterText("------------------------------\n").build());
        toPrint.add(getCenterText("CONSEGNA\n").setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE()).setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD()).build());
        toPrint.add(getDeliveryDate(contentModel.getOrarioConsegna() + "\n").build());
        toPrint.add(getCenterText("N.ORDINE: " + contentModel.getOrderNumber() + "\n").setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE()).setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD()).build());
        toPrint.add(getCenterText("------------------------------\n").build());

        if (!TextUtils.isEmpty(contentModel.getNote())) {
            toPrint.add(getCenterText("------------------------------\n").build());
            toPrint.add(getNote(contentModel.getNote()).setNewLinesAfter(1).build());
            toPrint.add(getCenterText("------------------------------\n").build());
        }


        List<ProductModel> productModelList = new ArrayList<>();
        // Each order line becomes a ProductModel whose text getProductList lays out later;
        // getOrderDetails, getVariazioni and getAggiunte must not return null.
        for (int index = 0; index < listProduct.size(); index++) {
            ProductModel productModel = new ProductModel();

            productModel.setQuantita(String.valueOf(listProduct.get(index).getQuantita()));

            productModel.setNome(listProduct.get(index).getNomeProdotto());

            if (listProduct.get(index).getVariazioni().size() > 0) {
                StringBuilder variazioni = new StringBuilder();
                for (int i = 0; i < listProduct.get(index).getVariazioni().size(); i++) {
                    // Variations become "+ value" lines with a newline only between them, so two
                    // give "+ a\n+ b", and getProductList adds the final newline.
                    variazioni.append("+ ").append(listProduct.get(index).getVariazioni().get(i).getValoreScelto().getValore());
                    if (i < listProduct.get(index).getVariazioni().size() - 1) {
                        variazioni.append("\n");
                    }
                }
                productModel.setVariazioni(variazioni.toString());
            }

            if (listProduct.get(index).getAggiunte().size() > 0) {
                StringBuilder aggiunte = new StringBuilder();
                for (int i = 0; i < listProduct.get(index).getAggiunte().size(); i++) {
                    // Each addition reads "+ quantity x name"; quantity 2 of X gives "+ 2x X".
                    aggiunte.append("+ ").append(listProduct.get(index).getAggiunte().get(i).getQuantita()).append("x " + listProduct.get(index).getAggiunte().get(i).getNome());
                    if (i < listProduct.get(index).getAggiunte().size() - 1) {
                        aggiunte.append("\n");
                    }
                }
                productModel.setAggiunte(aggiunte.toString());
            }

            // Only a null note is skipped; an empty note is still copied and prints as a padded
            // blank line.
            if (listProduct.get(index).getNote() != null) {
                productModel.setNote(listProduct.get(index).getNote());
            }

            productModelList.add(productModel);
        }


        toPrint.add(getProductList(productModelList).setNewLinesAfter(1).build());
        toPrint.add(getCenterText("------------------------------\n").build());

        if (contentModel.getPagamentoConsegna()) {
            toPrint.add(getCenterText("PAGAMENTO ALLA CONSEGNA\n").build());
        } else {
            toPrint.add(getCenterText("PAGATO\n").build());
        }

        toPrint.add(getCenterText("------------------------------\n").build());
        toPrint.add(getCenterText("CLIENTE: " + sb + "\n").setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE()).setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD()).build());

        // The subtotal lines come before the total, which gets one blank line before the end
        // marker.
        toPrint.add(getSubTotal(contentModel).build());
        toPrint.add(getTotal(contentModel).setNewLinesAfter(1).build());

        toPrint.add(getEnd().build());

        return toPrint;
    }

    /**
     * Centered text in the PC858 code page, which holds the euro sign used in the discount and
     * promo lines.
     */
    private static TextPrintable.Builder getCenterText(String data) {
        return new TextPrintable.Builder().setText(data).setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC858()).setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER());
    }


    /**
     * Uses the same code page as getCenterText but leaves the alignment at the builder's default.
     */
    private static TextPrintable.Builder getText(String data) {
        return new TextPrintable.Builder().setText(data).setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC858());
    }

    /**
     * Large centered header; only printOrdersList adds a blank line after it.
     */
    static TextPrintable.Builder getCompanyName() {
        return getCenterText("ForToGo").setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE());
    }

    /**
     * Three dashes followed by two blank lines close every slip.
     */
    static TextPrintable.Builder getEnd() {
        return getCenterText("---").setNewLinesAfter(2);
    }

    static TextPrintable.Builder getDeliveryDate(String date) {
        return getCenterText(date).setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE()).setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD());
    }

    /**
     * The note heading and its text print as one large bold block at getText's default alignment.
     */
    static TextPrintable.Builder getNote(String note) {
        return getText("NOTA DELL'ORDINE:\n" + note).setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE()).setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD());
    }

    /**
     * Lays out each product as a quantity-and-name line, followed by its variation, addition and
     * note text when present, with a separator between products but none after the last.
     */
    static TextPrintable.Builder getProductList(List<ProductModel> products) {
        String items = "";
        for (int i = 0; i < products.size(); i++) {
            items = items.concat(String.format("%s %s\n", products.get(i).getQuantita() + "x ", products.get(i).getNome()));

            if (products.get(i).getVariazioni() != null) {
                // Each extra block is cut to 255 characters, then "%-12s" pads it with trailing
                // spaces to at least 12; "+ a" gains nine spaces, and the padding counts the whole
                // multi-line string, not its last line.
                items = items.concat(String.format("%-12s\n", truncate(products.get(i).getVariazioni(), 255)));
            }
            if (products.get(i).getAggiunte() != null) {
                items = items.concat(String.format("%-12s\n", truncate(products.get(i).getAggiunte(), 255)));
            }
            if (products.get(i).getNote() != null) {
                items = items.concat(String.format("%-12s\n", truncate(products.get(i).getNote(), 255)));
            }

            if (i < products.size() - 1) {
                items = items.concat("------------------------------\n");
            }
        }

        return getText(items);

    }


    /**
     * Only the delivery, discount and promo lines that are non-zero are printed. The promo is
     * derived from both the subtotal and the discount already computed.
     */
    static TextPrintable.Builder getSubTotal(OrderDetailContentModel contentModel) {

        // Always starts with a separator, a blank line and the subtotal, whatever the other values
        // are.
        StringBuilder sb = new StringBuilder();
        sb.append("------------------------------\n\n");

        double subtotale = contentModel.getSubTotale();
        sb.append("SUBTOTALE: ").append(Utils.decimalFormat(subtotale)).append(" EUR\n");

        // The delivery cost is part of the total below, so its line shows when there is one.
        if (contentModel.getCostoConsegna() != 0) {
            sb.append("CONSEGNA: ").append(Utils.decimalFormat(contentModel.getCostoConsegna())).append(" EUR\n");
        }

        double discount = Utils.getDiscount(subtotale, contentModel.getDiscount());
        // The check is an exact != 0, so any tiny non-zero amount still prints a line.
        if (discount != 0) {
            sb.append("BUONO SCONTO: ").append(String.format("-€ %s", Utils.decimalFormat(discount))).append(" EUR\n");
        }

        double totalPromo = Utils.getPromo(subtotale, discount, contentModel.getPromo());
        if (totalPromo != 0) {
            sb.append("PROMO: ").append(String.format("-€ %s", Utils.decimalFormat(totalPromo))).append(" EUR\n");
        }

        return getText(sb.toString());
    }

    /**
     * The total comes from Utils.getTotal on the whole model, not from the figures printed above,
     * so the two are computed separately.
     */
    static TextPrintable.Builder getTotal(OrderDetailContentModel contentModel) {
        return getText("TOTALE ORDINE " + Utils.decimalFormat(Utils.getTotal(contentModel)) + " EUR").setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD());
    }

    /**
     * Keeps the first maxLength characters, so a 300-character note becomes its first 255; str
     * must be non-null, which getProductList checks before each call.
     */
    static String truncate(String str, int maxLength) {
        if (str.length() > maxLength) {
            return str.substring(0, maxLength);
        }
        return str;
    }



}
