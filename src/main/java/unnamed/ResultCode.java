package unnamed;

public class ResultCode {
	public static final int ERROR = 0;
	public static final int CANCELED = 1;
	public static final int USER_CANCEL = 2;
	public static final int NETWORK_ERROR = 3;
	public static final int CONFIG_ERROR = 4;

	public static String getMessage(int code) {
		return String.valueOf(code);
	}
}
