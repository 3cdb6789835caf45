package unnamed;

public class AppConfig {
	public static int countryCode;
	public static BankInfo bankInfo = new BankInfo();

	public static String getProductId() {
		return null;
	}

	public static class BankInfo {
		public boolean hasBank;
		public boolean hasCard;
	}
}
