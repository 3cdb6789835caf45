package unnamed;

public class MessageCodes {
	public static String getString(byte code) {
		return "[" + code + "]";
	}

	public static String format(String pattern, Object[] args) {
		return java.text.MessageFormat.format(pattern, args);
	}
}
