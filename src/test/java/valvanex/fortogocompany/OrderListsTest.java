package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.orders.OrdersAccepted;
import valvanex.fortogocompany.ui.orders.OrdersDelivering;
import valvanex.fortogocompany.ui.orders.OrdersPrepared;

/** Job 8: the prepared, accepted and delivering lists, each with its state's orders (seed: 1007, 1008, 1009). */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {

    @Test
    public void eachListShowsItsStatesOrders() {
        TestApp.freshStart();
        MainActivity main = TestApp.signInOneCompanyUser();
        assertEquals("1007", shownNumbers(main, R.id.nav_prepared, OrdersPrepared.class));
        assertEquals("1008", shownNumbers(main, R.id.nav_accepted, OrdersAccepted.class));
        assertEquals("1009", shownNumbers(main, R.id.nav_delivering, OrdersDelivering.class));
    }

    /** Opens the drawer entry and returns the order numbers its list shows. */
    private static String shownNumbers(MainActivity main, int navId, Class<? extends Fragment> screen) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        RecyclerView[] list = new RecyclerView[1];
        TestApp.waitUntil(screen.getSimpleName(), () -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            list[0] = screen.isInstance(shown) ? shown.getView().findViewById(R.id.recyclerViewOrders) : null;
            return list[0] != null && list[0].getAdapter() != null;
        });
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 5000);
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < list[0].getAdapter().getItemCount(); i++) {
            numbers.append(' ').append(((TextView) list[0].findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtIdOrder)).getText());
        }
        return numbers.toString().trim();
    }
}
