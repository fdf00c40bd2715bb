// Test code, not a stand-in: what only a test may do to the backend stand-in's recharge orders.
// The stand-in refuses every payment notice (none can be verified here), so no order is paid
// outside the tests.
package com.telnozo.stub.server;

public final class Payments {

    private Payments() {
    }

    /** The number of the last recharge order of this user, or null. */
    public static String lastOrderNo(BackendServer server, String uid) {
        synchronized (server.state) {
            String no = null;
            for (State.Order o : server.state.orders.values()) {
                if (String.valueOf(o.uid).equals(uid)) {
                    no = o.no;
                }
            }
            return no;
        }
    }

    /** Pays an order as a verified notice would: its coins are credited once, with a recharge's account lines. */
    public static void pay(BackendServer server, String no) {
        synchronized (server.state) {
            State.Order o = server.state.orders.get(no);
            if (!o.paid) {
                o.paid = true;
                State.User u = server.state.user(o.uid);
                u.coin += o.coin;
                server.state.book(u.id, "coin", o.coin, "recharge " + o.no);
                server.state.book(u.id, "money", o.money, "recharge " + o.no + ": " + o.coin + " coins");
            }
        }
    }
}
