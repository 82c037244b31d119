/*
 * Exercises the menu reached from the drawer: the availability of categories and products, editing
 * a product through ChangeProduct, how add-on and variation prices are parsed, and reload failures
 * that arrive after the menu is left. openMenu signs in and waits for the menu list to get its
 * first adapter. The helpers rely on each menu load installing a new adapter, so
 * waitForMenu(before) detects a finished reload by adapter identity. Every row lookup first forces
 * a layout through laidOut, so view holders exist without a real screen.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import valvanex.fortogocompany.models.GetAdminDetail;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.menu.ChangeProduct;

/** The menu's availability and the product edit, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private MainActivity main;
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.freshStart();
    }

    /** Signs in with one company and opens the menu from the drawer. */
    private void openMenu() {
        main = TestApp.signInOneCompanyUser();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_menu, 0);
        waitForMenu(null);
    }

    @Test
    public void categoriesAndProductsToggleTheirAvailabilityOnTheServer() {
        openMenu();
        String screen = menuScreen();
        // The categories appear in the server's order, one name per line of the screen text.
        assertTrue(screen, screen.contains("Pizze\nFritti\nBevande"));
        // Pizze holds one unavailable product among available ones: the icon shows like.
        assertEquals(R.drawable.ic_like, icon(0));
        // A tap on the category's header expands its products and a second tap collapses them,
        // which is why Margherita is gone afterwards.
        row(0).findViewById(R.id.linearCategoria).performClick();
        assertTrue(menuScreen().contains("Margherita\n6.50€\nDISPONIBILE"));
        row(0).findViewById(R.id.linearCategoria).performClick();
        assertFalse(menuScreen().contains("Margherita"));

        RecyclerView.Adapter<?> before = menuList().getAdapter();
        // The category's availability button makes the menu reload with a new adapter, so waiting
        // for a different adapter means the server has answered.
        row(0).findViewById(R.id.btnAvailability).performClick();
        waitForMenu(before);
        assertEquals(R.drawable.ic_dislike, icon(0));
        row(0).findViewById(R.id.linearCategoria).performClick();
        assertTrue(menuScreen().contains("Diavola\n8.00€\nNON DISPONIBILE"));

        // product(0, 1) is the second product of Pizze, Diavola; toggling it changes only its own
        // row text.
        product(0, 1).findViewById(R.id.productState).performClick();
        TestApp.waitUntil("Diavola available", () -> menuScreen().contains("Diavola\n8.00€\nDISPONIBILE"));
        // The category icon goes back to like once one of its products is available again.
        assertEquals(R.drawable.ic_like, icon(0));

        before = menuList().getAdapter();
        // Reloading from the server shows that both changes were stored there and not only on
        // screen: Margherita stays unavailable from the category toggle and Diavola stays
        // available from its own toggle.
        main.findViewById(R.id.refresh_top).performClick();
        waitForMenu(before);
        row(0).findViewById(R.id.linearCategoria).performClick();
        screen = menuScreen();
        assertTrue(screen, screen.contains("Margherita\n6.50€\nNON DISPONIBILE\nMODIFICA\nDiavola\n8.00€\nDISPONIBILE"));
    }

    @Test
    public void editedProductIsSavedOnTheServerAndShownInTheMenu() {
        openMenu();
        ChangeProduct edit = editPatatine();
        // The edit screen opens filled with the product's current name.
        assertEquals("Patatine fritte", ((EditText) edit.findViewById(R.id.editNomeProdotto)).getText().toString());
        RecyclerView addOns = laidOut(edit.findViewById(R.id.recyclerAggiunte));
        // A row rebound after a state button must not write its price into the add-on it showed before.
        ((EditText) addOns.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.productPriceEdit)).setText("0.80");
        // Each click waits for one more NON DISPONIBILE label: once off labels show, splitting the
        // text on them gives more than off pieces, e.g. after the second click at least three.
        for (int i = 0; i < 2; i++) {
            addOns.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.productState).performClick();
            int off = i + 1;
            TestApp.waitUntil("add-on off", () -> TestApp.screenText(edit).split("NON DISPONIBILE").length > off);
            // The list is laid out again after each change so findViewHolderForAdapterPosition
            // returns the rebound rows.
            laidOut(addOns);
        }
        RecyclerView variations = laidOut(edit.findViewById(R.id.recyclerVariazioni));
        // A variation row holds its values as child views of layout_variazioni, not as a nested
        // list, so the first value is reached with getChildAt(0).
        ViewGroup values = variations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_variazioni);
        values.getChildAt(0).findViewById(R.id.productState).performClick();
        // A zero value price is shown as 0,00, the same zero case that Utils.decimalFormat gives
        // in OrderDetailTest.
        TestApp.waitUntil("value off", () -> TestApp.screenText(edit).contains("Piccola\n0,00\nNON DISPONIBILE"));

        ((EditText) edit.findViewById(R.id.editNomeProdotto)).setText("Patatine rustiche");
        ((EditText) edit.findViewById(R.id.editPrezzoProdotto)).setText("4.20");
        ((EditText) edit.findViewById(R.id.editDescrizioneProdotto)).setText("Con buccia");
        edit.findViewById(R.id.btnSalvaProdotto).performClick();
        // Saving waits for the server, so the screen finishes only after the reply.
        TestApp.waitUntil("saved", edit::isFinishing);
        assertEquals(ChangeProduct.RESULT_MOD, shadowOf(edit).getResultCode());
        RecyclerView.Adapter<?> before = menuList().getAdapter();
        // The result is handed to MainActivity with receiveResult; the menu reload awaited next
        // has to follow from this result.
        shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitForMenu(before);

        // Reopening the edit screen reads the product back from the reloaded menu, so the expected
        // text confirms every edit was stored: name, price, description, both add-ons off and the
        // Piccola value off.
        String screen = TestApp.screenText(editPatatine());
        assertTrue(screen, screen.contains("Patatine rustiche\n4.20\nCon buccia\nAggiunte\n"
                + "Maionese\n0.80\nNON DISPONIBILE\nKetchup\n0.50\nNON DISPONIBILE\n"
                + "Variazioni\nFormato\nPiccola\n0,00\nNON DISPONIBILE\nGrande\n1.50\nDISPONIBILE"));
        assertTrue(menuScreen().contains("Patatine rustiche\n4.20€"));
    }

    @Test
    public void textPricesOfValuesAndAddOnsParseOrCountAsZero() {
        GetAdminDetail.ProductVariazione.Valore value = new GetAdminDetail.ProductVariazione.Valore();
        GetAdminDetail.ProductAggiunte addOn = new GetAdminDetail.ProductAggiunte();
        // Paired with prices by index: a dotted decimal or a whole number parses, while null,
        // empty text, a comma decimal and a word all count as 0, e.g. "1,50" gives 0 and not 1.5.
        String[] texts = {"1.50", "12", null, "", "1,50", "gratis"};
        double[] prices = {1.5, 12, 0, 0, 0, 0};
        for (int i = 0; i < texts.length; i++) {
            value.price = texts[i];
            addOn.price = texts[i];
            // The text is the assertion message, so a failure names the input that gave the wrong
            // price.
            assertEquals(texts[i], prices[i], value.getPrice(), 0);
            assertEquals(texts[i], prices[i], addOn.getPrice(), 0);
        }
    }

    /** The menu's reload fails, with an error status and then offline, after the user has left the menu. */
    @Test
    public void failedMenuReloadAfterLeavingTheMenuOnlyShowsTheError() {
        openMenu();
        // The company id is swapped only around the click and restored at once, so the test relies
        // on the request being built at click time while later requests use the real company.
        String company = AuthModel.getInstance().getIdCompany();
        AuthModel.getInstance().setIdCompany("none"); // the server answers 404
        main.findViewById(R.id.refresh_top).performClick();
        AuthModel.getInstance().setIdCompany(company);
        // This failure comes from an error status; the one after server.stop comes from a lost
        // connection.
        leaveMenuAndWaitForError();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_menu, 0);
        waitForMenu(null);
        server.stop();
        main.findViewById(R.id.refresh_top).performClick();
        leaveMenuAndWaitForError();
    }

    private void leaveMenuAndWaitForError() {
        // The menu fragment is removed with commitNow before the reply arrives, so the failure
        // lands after its view is gone and must only show the error toast.
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().findFragmentById(R.id.container)).commitNow();
        // Clears earlier toasts so an older erroreVerificato toast cannot end the wait.
        ShadowToast.reset();
        TestApp.waitUntil("error", () -> main.getString(R.string.erroreVerificato).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens Fritti and Patatine fritte's edit screen from the menu. */
    private ChangeProduct editPatatine() {
        row(1).findViewById(R.id.linearCategoria).performClick();
        // product(1, 1) is Fritti's second product, Patatine fritte.
        product(1, 1).findViewById(R.id.productMod).performClick();
        ChangeProduct edit = TestApp.follow(main);
        // Both lists of the edit screen are laid out so their rows can be looked up by position.
        laidOut(edit.findViewById(R.id.recyclerAggiunte));
        laidOut(edit.findViewById(R.id.recyclerVariazioni));
        return edit;
    }

    private void waitForMenu(RecyclerView.Adapter<?> old) {
        // old is the adapter seen before the action and null accepts the first one; the wait ends
        // only on a different adapter instance.
        TestApp.waitUntil("menu", () -> menuList() != null && menuList().getAdapter() != null
                && menuList().getAdapter() != old);
        laidOut(menuList());
    }

    private String menuScreen() {
        laidOut(menuList());
        return TestApp.screenText(main);
    }

    private RecyclerView menuList() {
        return main.findViewById(R.id.menuList);
    }

    private View row(int category) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the list is measured and laid out first.
        return laidOut(menuList()).findViewHolderForAdapterPosition(category).itemView;
    }

    private View product(int category, int position) {
        RecyclerView products = row(category).findViewById(R.id.recyclerCategoryItem);
        return laidOut(products).findViewHolderForAdapterPosition(position).itemView;
    }

    private int icon(int category) {
        return shadowOf(((ImageView) row(category).findViewById(R.id.btnAvailability)).getDrawable()).getCreatedFromResId();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // An exact 1080 by 5000 pixel area gives room for the rows, so they are bound and lookups
        // by position find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }
}
