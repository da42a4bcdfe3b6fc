package billing;

/**
 * Stand-in for the payment provider's client library, which can't be had here. It takes no money:
 * every payment answers unpaid (null), unless a test's own call to {@link #setPaid(boolean)} says the
 * provider has been paid; then it answers with a trade number for the order.
 */
public final class Billing {

	private static volatile boolean paid;
	private static int trades;

	private Billing() {
	}

	/** For tests only: whether the provider answers the next payments as paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Pays an order; the provider's trade number, or null when nothing was paid. */
	public static synchronized String pay(String orderIndex) {
		return paid ? "T" + orderIndex + "-" + (++trades) : null;
	}
}
