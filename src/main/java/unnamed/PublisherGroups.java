package unnamed;

/**
 * The pay page's publishers by country: 0 Thailand, 1 Vietnam, 2 Indonesia (the names the page reads
 * back from PaymentActivity's bridge).
 */
public class PublisherGroups {
	public static String[][] groups = { { "truemoney", "12call", "happy" },
			{ "viettel", "mobifone", "vinaphone", "vtc" }, { "telkomsel", "unipin" } };
}
