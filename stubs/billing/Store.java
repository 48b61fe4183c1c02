package billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the store's billing service (not rebuilt). It answers unpaid: no purchase is pending
 * until a test's own call adds one, which also gives the store that SKU's title and price.
 */
public final class Store {
	private static boolean sAvailable = true;
	/** SKU → {title, price} */
	private static final Map<String, String[]> sDetails = new HashMap<>();
	/** {SKU, token} */
	private static final List<String[]> sPurchases = new ArrayList<>();

	public static synchronized void setAvailable(boolean available) {
		sAvailable = available;
	}

	public static synchronized void addPurchase(String sku, String title, String price) {
		sDetails.put(sku, new String[] {title, price});
		sPurchases.add(new String[] {sku, UUID.randomUUID().toString()});
	}

	public static synchronized void clear() {
		sAvailable = true;
		sDetails.clear();
		sPurchases.clear();
	}

	public static synchronized boolean isAvailable() {
		return sAvailable;
	}

	public static synchronized List<String[]> purchases() {
		return new ArrayList<>(sPurchases);
	}

	public static synchronized String[] details(String sku) {
		return sDetails.get(sku);
	}

	/** @return true when the purchase was pending */
	public static synchronized boolean consume(String token) {
		return sPurchases.removeIf(p -> p[1].equals(token));
	}
}
