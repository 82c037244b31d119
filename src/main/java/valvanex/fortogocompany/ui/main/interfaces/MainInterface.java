/*
 * Callback contract from the hosted screens back to their activity: session expiry, re-checking or
 * removing a pending order by id, and checking a drawer item by name.
 */
package valvanex.fortogocompany.ui.main.interfaces;

/**
 * Implemented by MainActivity. The fragments and adapters it hosts call it to hand back session
 * expiry, pending-order changes and the drawer item to check.
 */
public interface MainInterface {

    void tokenExpired();

    void checkOrdersPending();

    void deleteOrderPending(String id);

    void changeNavigationItemSelected(String item);
}
