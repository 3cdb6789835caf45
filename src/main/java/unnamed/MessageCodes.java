package unnamed;

/**
 * Stands for a hidden byte-coded message table: each code gives only its placeholder "#code", with
 * "{0}" where the message takes an argument.
 */
public class MessageCodes {
	public static String getString(byte code) {
		return "#" + code + (code == 31 ? " {0}" : "");
	}

	public static String format(String pattern, Object[] args) {
		return java.text.MessageFormat.format(pattern, args);
	}
}
