/*
 * Holds a pending order's id and arrival time as a mutable pair; the constructor sets both fields
 * and each setter replaces one of them.
 */
package valvanex.fortogocompany.models.Orders;

public class OrderPending {

    String Id;
    long TimeArrive;

    public OrderPending(String id, long timeArrive) {
        Id = id;
        TimeArrive = timeArrive;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public long getTimeArrive() {
        return TimeArrive;
    }

    public void setTimeArrive(long timeArrive) {
        TimeArrive = timeArrive;
    }
}
