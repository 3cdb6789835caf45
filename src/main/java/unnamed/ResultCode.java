package unnamed;

/**
 * Result codes of the billing: 200 paid, 201 handed to a pay page and waiting there (the two codes
 * that close the payment page), 402 not paid; the others are errors found before or while sending.
 */
public class ResultCode {
	public static final int SUCCESS = 200;
	public static final int PENDING = 201;
	public static final int UNPAID = 402;
	public static final int ERROR = 400;
	public static final int CANCELED = 410;
	public static final int USER_CANCEL = 411;
	public static final int NETWORK_ERROR = 503;
	public static final int CONFIG_ERROR = 501;

	public static String getMessage(int code) {
		switch (code) {
		case SUCCESS:
			return "paid";
		case PENDING:
			return "pending";
		case UNPAID:
			return "unpaid";
		case CANCELED:
		case USER_CANCEL:
			return "canceled";
		case NETWORK_ERROR:
			return "network error";
		case CONFIG_ERROR:
			return "config error";
		default:
			return "error";
		}
	}
}
