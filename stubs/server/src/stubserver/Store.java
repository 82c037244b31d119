/*
 * load turns the seed into runtime state. It replaces day offsets with formatted dates and gives
 * each order and booking its when. It builds order lines by copying names, prices, variation
 * values and add-ons from the company's menu, failing on an unknown product. These transient
 * fields are filled only there. Views then go through the lookups; order and booking find entries
 * only in the user's companies. Money is subtotal, then discount, then promo on the remainder,
 * floored at zero before delivery is added.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backend stand-in for the ForToGo Company app: the in-memory state of the stub server, read from
 * seed.json (Gson maps the seed keys onto the fields below), and the JSON views keyed as the app's
 * models read them. Seed dates are day offsets from the day of loading, so "today" holds on any day.
 */
final class Store {
    /** The app parses delivery times with this pattern (Utils.getDate, OrdersDetailViewPager). */
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    static final String PENDING = "Order_Status_Pending", PAID = "Order_Status_Paid",
            DELIVERY_PAYMENT = "Order_Status_DeliveryPayment", CONFIRMED = "Order_Status_Confirmed",
            PREPARED = "Order_Status_Prepared", ACCEPTED = "Order_Status_Accepted",
            DELIVERING = "Order_Status_Delivering", DELIVERED = "Order_Status_Delivered",
            B_REQUESTED = "Order_Status_Prenotazione_Richiesta", B_CONFIRMED = "Order_Status_Prenotazione_Confermata",
            B_CANCELLED_REST = "Order_Status_Prenotazione_Annullata_Rist",
            B_CANCELLED_USER = "Order_Status_Prenotazione_Annullata_Utente";

    private static final Map<String, String> LABELS = Map.ofEntries(
            Map.entry(PENDING, "In attesa di pagamento"), Map.entry(PAID, "Pagato, in attesa di conferma"),
            Map.entry(DELIVERY_PAYMENT, "Pagamento alla consegna, in attesa di conferma"),
            Map.entry(CONFIRMED, "Confermato"), Map.entry(PREPARED, "In preparazione, corriere chiamato"),
            Map.entry(ACCEPTED, "Accettato dal corriere"), Map.entry(DELIVERING, "In consegna"),
            Map.entry(DELIVERED, "Consegnato"), Map.entry(B_REQUESTED, "In attesa di conferma"),
            Map.entry(B_CONFIRMED, "Confermata"), Map.entry(B_CANCELLED_USER, "Annullata dal cliente"));

    // ---- seed-mapped state (field names are the seed.json keys) ----

    static class User {
        String id, email, password, name, lastName, phone, role, printerEnabled;
        List<String> companies = new ArrayList<>();
    }

    /** tables: booking slots every step minutes from open to close, with seats in all. */
    static class Company {
        String id, name, address, logoColor;
        boolean ordersEnabled;
        double percentage;
        Tables tables;
        List<Category> menu = new ArrayList<>();
    }

    static class Tables { String open, close; int step, seats; }

    static class Category { String id, name; List<Product> products = new ArrayList<>(); }

    static class Product {
        String id, name, description;
        double price;
        boolean available;
        List<Variation> variations = new ArrayList<>();
        List<Addon> addons = new ArrayList<>();
    }

    static class Variation { String type; int priority; List<Value> values = new ArrayList<>(); }

    static class Value { String id, value; double price; boolean enabled; }

    static class Addon { String id, name; double price; int priority; boolean enabled; }

    /** address is in the shape of OrderDetailIndirizzoModel. */
    static class Customer { String id, name, lastName, phone, email; JsonObject address; }

    /** invoice is in the shape of OrderDetailFatturaModel; discount and promo are promotion ids. */
    static class Order {
        String id, number, company, customer, status, time, note, courierNote, discount, promo;
        int dayOffset, cash;
        boolean deliverable, payOnDelivery;
        double deliveryCost;
        JsonObject invoice;
        List<SeedLine> lines = new ArrayList<>();
        transient LocalDateTime when;
        transient List<Line> items = new ArrayList<>();
    }

    static class SeedLine {
        String product, note;
        int qty;
        List<String> variations = new ArrayList<>();
        List<Pick> addons = new ArrayList<>();
    }

    static class Pick { String id; int qty; }

    /** keepInMonth: if dayOffset leaves the current month, -dayOffset is used instead. */
    static class Booking {
        String id, number, company, customer, status, time, note;
        int dayOffset, seats;
        boolean keepInMonth, refused;
        transient LocalDateTime when;
    }

    /** An order line as sold: names and prices copied from the menu when the seed is loaded. */
    static class Line {
        String id, productId, name, note;
        int qty;
        double price;
        JsonArray variations = new JsonArray(), addons = new JsonArray();
    }

    JsonObject version;
    List<User> users = new ArrayList<>();
    List<Company> companies = new ArrayList<>();
    List<Customer> customers = new ArrayList<>();
    List<JsonObject> promotions = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Booking> bookings = new ArrayList<>();

    static Store load(Path seed, LocalDate today) {
        String text;
        try {
            text = Files.readString(seed, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read the seed " + seed.toAbsolutePath()
                    + " (set -Dstubserver.seed=<file> or run from the repository root)", e);
        }
        Store s = new Gson().fromJson(text, Store.class);
        s.version.addProperty("ReleaseDate", today.plusDays(s.version.remove("ReleaseDayOffset").getAsInt()).format(DATE));
        for (JsonObject p : s.promotions) {
            p.addProperty("StartDate", today.plusDays(p.remove("StartDayOffset").getAsInt()).format(DATE));
            p.addProperty("EndDate", today.plusDays(p.remove("EndDayOffset").getAsInt()).format(DATE));
        }
        for (Order o : s.orders) {
            o.when = LocalDateTime.of(today.plusDays(o.dayOffset), LocalTime.parse(o.time));
            o.items = new ArrayList<>();
            for (SeedLine sl : o.lines) o.items.add(s.line(o, sl));
        }
        for (Booking b : s.bookings) {
            LocalDate d = today.plusDays(b.dayOffset);
            if (b.keepInMonth && d.getMonth() != today.getMonth()) d = today.minusDays(b.dayOffset);
            b.when = LocalDateTime.of(d, LocalTime.parse(b.time));
        }
        return s;
    }

    private Line line(Order o, SeedLine sl) {
        Product p = product(company(o.company), sl.product);
        if (p == null) throw new IllegalStateException("seed: order " + o.number + " names unknown product " + sl.product);
        Line l = new Line();
        l.id = o.id + "-" + (o.items.size() + 1);
        l.productId = p.id;
        l.name = p.name;
        l.note = sl.note;
        l.qty = sl.qty;
        l.price = p.price;
        for (String vid : sl.variations) {
            for (Variation v : p.variations) {
                for (Value val : v.values) {
                    if (val.id.equals(vid)) l.variations.add(obj("Tipologia", v.type,
                            "ValoreScelto", obj("Id_Valore", val.id, "Valore", val.value, "Prezzo", val.price)));
                }
            }
        }
        for (Pick pick : sl.addons) {
            for (Addon a : p.addons) {
                if (a.id.equals(pick.id)) l.addons.add(obj("Id_Ingrediente", a.id, "Nome", a.name, "Prezzo", a.price, "Quantita", pick.qty));
            }
        }
        return l;
    }

    // ---- JSON helpers ----

    /** A JSON object from key, value pairs; values may be JSON, String, Number, Boolean or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    // ---- lookups ----

    User userByEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    Company company(String id) {
        for (Company c : companies) if (c.id.equalsIgnoreCase(id)) return c;
        return null;
    }

    Customer customer(String id) {
        for (Customer c : customers) if (c.id.equals(id)) return c;
        return null;
    }

    JsonObject promotion(String id) {
        for (JsonObject p : promotions) if (p.get("Id").getAsString().equals(id)) return p;
        return null;
    }

    static Product product(Company c, String id) {
        for (Category cat : c.menu) for (Product p : cat.products) if (p.id.equalsIgnoreCase(id)) return p;
        return null;
    }

    /** By id, or else by order number (the push dialogs pass the number as the id), in the user's companies. */
    Order order(User u, String idOrNumber) {
        for (Order o : orders) if (o.id.equalsIgnoreCase(idOrNumber) && u.companies.contains(o.company)) return o;
        for (Order o : orders) if (o.number.equals(idOrNumber) && u.companies.contains(o.company)) return o;
        return null;
    }

    Booking booking(User u, String idOrNumber) {
        for (Booking b : bookings) if (b.id.equalsIgnoreCase(idOrNumber) && u.companies.contains(b.company)) return b;
        for (Booking b : bookings) if (b.number.equals(idOrNumber) && u.companies.contains(b.company)) return b;
        return null;
    }

    static String label(Order o) {
        return LABELS.get(o.status);
    }

    static String label(Booking b) {
        if (B_CANCELLED_REST.equals(b.status)) return b.refused ? "Rifiutata dal ristorante" : "Annullata dal ristorante";
        return LABELS.get(b.status);
    }

    static boolean awaiting(Order o) {
        return PAID.equals(o.status) || DELIVERY_PAYMENT.equals(o.status);
    }

    // ---- money: the same rules as the app's Utils.getDiscount and Utils.getPromo ----

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Per unit: price + variation prices + add-on price x add-on quantity; times the line quantity. */
    static double subtotal(Order o) {
        double sum = 0;
        for (Line l : o.items) {
            double unit = l.price;
            for (JsonElement v : l.variations) unit += v.getAsJsonObject().getAsJsonObject("ValoreScelto").get("Prezzo").getAsDouble();
            for (JsonElement a : l.addons) unit += a.getAsJsonObject().get("Prezzo").getAsDouble() * a.getAsJsonObject().get("Quantita").getAsInt();
            sum += unit * l.qty;
        }
        return round(sum);
    }

    /** Discount: a fixed DiscountValue, else Percentage (a fraction) of the subtotal. */
    static double discountAmount(double subtotal, JsonObject d) {
        if (d == null) return 0;
        double value = d.get("DiscountValue").getAsDouble();
        return round(value != 0 ? value : d.get("Percentage").getAsDouble() * subtotal);
    }

    /** Promo, after the discount: a fixed DiscountValue, else Percentage of (subtotal - discount). */
    static double promoAmount(double subtotal, double discount, JsonObject p) {
        if (p == null) return 0;
        double value = p.get("DiscountValue").getAsDouble();
        return round(value != 0 ? value : p.get("Percentage").getAsDouble() * (subtotal - discount));
    }

    /** What the customer pays: subtotal - discount - promo + delivery cost. */
    double total(Order o) {
        double sub = subtotal(o);
        double disc = discountAmount(sub, promotion(o.discount));
        double promo = promoAmount(sub, disc, promotion(o.promo));
        return round(Math.max(0, sub - disc - promo) + o.deliveryCost);
    }

    // ---- JSON views ----

    static String logoUrl(Company c, String base) {
        return base + "logo/" + c.id + ".png";
    }

    /** GetAssociatedCompaniesContentModel */
    static JsonObject companyItem(Company c, String base) {
        return obj("Id_company", c.id, "Name", c.name, "Logo", logoUrl(c, base), "Indirizzo", c.address);
    }

    private static JsonObject address(Customer cu) {
        return cu.address == null ? new JsonObject() : cu.address;
    }

    /** The short address of the list models; civic is the house number's key. */
    private static JsonObject shortAddress(Customer cu, String civic, boolean withCity) {
        JsonObject a = address(cu);
        JsonObject j = obj("Indirizzo", a.get("Indirizzo"), civic, a.get("NumCivico"), "Piano", a.get("Piano"), "Interno", a.get("Interno"));
        if (withCity) j.add("Citta", el(a.get("Citta")));
        return j;
    }

    private static JsonArray shortLines(Order o) {
        JsonArray arr = new JsonArray();
        for (Line l : o.items) arr.add(obj("NomeProdotto", l.name, "Quantita", l.qty, "Prezzo", l.price));
        return arr;
    }

    /** GetPagedOrdersForCompanyOrderListModel */
    JsonObject orderItem(Order o, String base) {
        Company c = company(o.company);
        Customer cu = customer(o.customer);
        return obj("Id_Order", o.id, "NomeCompany", c.name, "SubTotale", subtotal(o), "OrarioConsegna", o.when.format(DATE_TIME),
                "CostoConsegna", o.deliveryCost, "Status", label(o), "OrderNumber", o.number, "LogoCompany", logoUrl(c, base),
                "NomeCliente", cu.name, "CognomeCliente", cu.lastName, "OrderDetails", shortLines(o),
                "Indirizzo", shortAddress(cu, "NumCivico", true), "IsDeliverable", o.deliverable);
    }

    /** OrdersGetDeliveredOrderListModel */
    JsonObject deliveredItem(Order o, String base) {
        Company c = company(o.company);
        Customer cu = customer(o.customer);
        return obj("Id_Order", o.id, "NomeCompany", c.name, "Totale", total(o), "SubTotale", subtotal(o),
                "OrarioConsegna", o.when.format(DATE_TIME), "Status", label(o), "LogoCompany", logoUrl(c, base),
                "OrderNumber", o.number, "NomeCliente", cu.name, "CognomeCliente", cu.lastName, "OrderDetails", shortLines(o),
                "Indirizzo", shortAddress(cu, "NumeroCivico", false), "ConFattura", o.invoice != null,
                "PagamentoConsegna", o.payOnDelivery);
    }

    /** OrderDetailContentModel */
    JsonObject orderDetail(Order o, String base) {
        Company c = company(o.company);
        Customer cu = customer(o.customer);
        JsonArray lines = new JsonArray();
        for (Line l : o.items) {
            lines.add(obj("Id", l.id, "Id_Product", l.productId, "Id_Order", o.id, "NomeProdotto", l.name, "Quantita", l.qty,
                    "Note", l.note, "Prezzo", l.price, "Variazioni", l.variations, "Aggiunte", l.addons));
        }
        return obj("Discount", promotion(o.discount), "Id_Discount", o.discount, "Id_Promo", o.promo, "Promo", promotion(o.promo),
                "Id_Order", o.id, "Id_Company", c.id, "Id_Customer", cu.id, "NomeCompany", c.name, "LogoCompany", logoUrl(c, base),
                "Status", label(o), "StatusId", o.status, "Note", o.note, "NomeCliente", cu.name, "CognomeCliente", cu.lastName,
                "Telefono", cu.phone, "SubTotale", subtotal(o), "OrarioConsegna", o.when.format(DATE_TIME),
                "ConFattura", o.invoice != null, "PagamentoConsegna", o.payOnDelivery, "CostoConsegna", o.deliveryCost,
                "Contanti", o.cash, "OrderNumber", o.number, "Fattura", o.invoice, "Indirizzo", address(cu), "OrderDetails", lines);
    }

    /** GetPagedOrdersForCompanyTableOrderListModel */
    JsonObject bookingItem(Booking b, String base) {
        Company c = company(b.company);
        Customer cu = customer(b.customer);
        return obj("Id_Order", b.id, "NomeCompany", c.name, "SubTotale", 0, "OrarioConsegna", b.when.format(DATE_TIME),
                "CostoConsegna", 0, "Status", label(b), "Status_Id", b.status, "OrderNumber", b.number, "LogoCompany", logoUrl(c, base),
                "NomeCliente", cu.name, "NumeroPostiPrenotazione", String.valueOf(b.seats), "CognomeCliente", cu.lastName,
                "OrderDetails", new JsonArray(), "Indirizzo", shortAddress(cu, "NumCivico", true), "IsDeliverable", false);
    }

    /** OrderTableDetailContentModel */
    JsonObject bookingDetail(Booking b, String base, List<String> times) {
        Company c = company(b.company);
        Customer cu = customer(b.customer);
        JsonArray t = new JsonArray();
        times.forEach(t::add);
        return obj("Id_Order", b.id, "Id_Company", c.id, "Id_Customer", cu.id, "NomeCompany", c.name, "LogoCompany", logoUrl(c, base),
                "Status", label(b), "StatusId", b.status, "Note", b.note, "NomeCliente", cu.name, "CognomeCliente", cu.lastName,
                "Telefono", cu.phone, "SubTotale", 0, "OrarioConsegna", b.when.format(DATE_TIME), "ConFattura", false,
                "PagamentoConsegna", false, "CostoConsegna", 0, "Contanti", 0, "OrderNumber", b.number,
                "NumeroPostiPrenotazione", String.valueOf(b.seats), "Fattura", null, "Indirizzo", cu.address, "Id_Promo", null,
                "Id_Discount", null, "Promo", null, "Discount", null, "OrariDisponibili", t);
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** The Items of GetAdminDetail.Content; variation and add-on prices go as text ("1.50"). */
    static JsonArray menu(Company c) {
        JsonArray items = new JsonArray();
        for (Category cat : c.menu) {
            JsonArray products = new JsonArray();
            for (Product p : cat.products) {
                JsonArray vars = new JsonArray(), adds = new JsonArray();
                for (Variation v : p.variations) {
                    JsonArray vals = new JsonArray();
                    for (Value val : v.values) {
                        vals.add(obj("Valore", val.value, "Id_Valore", val.id, "Prezzo", money(val.price), "Enabled", val.enabled));
                    }
                    vars.add(obj("Tipologia", v.type, "Variazionipriority", v.priority, "Valori", vals));
                }
                for (Addon a : p.addons) {
                    adds.add(obj("Nome", a.name, "Id_Ingrediente", a.id, "Aggiuntepriority", a.priority, "Prezzo", money(a.price),
                            "Enabled", a.enabled));
                }
                products.add(obj("Id", p.id, "Nome", p.name, "Descrizione", p.description, "Prezzo", p.price,
                        "Available", p.available, "Variazioni", vars, "Aggiunte", adds));
            }
            items.add(obj("CategoryName", cat.name, "isOpen", false, "Id_category", cat.id, "Products", products));
        }
        return items;
    }
}
