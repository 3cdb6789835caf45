package unnamed;

/**
 * Stands for a hidden byte-coded message table of the payment page: each code gives only its
 * placeholder "#tcode".
 */
public class MessageTable {
	public static String getMessage(byte code) {
		return "#t" + code;
	}
}
