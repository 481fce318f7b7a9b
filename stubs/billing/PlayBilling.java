/*
 * No store is reached: purchase only looks up the static set that markBoughtForTest fills.
 */
package billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing service (not the real service): nothing can be paid
 * here, so every purchase answers unpaid. Only a test's own call to markBoughtForTest marks an
 * item bought.
 */
public class PlayBilling {

	private static final Set<String> bought = new HashSet<>();

	/** Asks the store to buy the item; true only when the store reports it bought. */
	public static boolean purchase(String item) {
		return bought.contains(item);
	}

	/** For tests only. */
	public static void markBoughtForTest(String item) {
		bought.add(item);
	}
}
