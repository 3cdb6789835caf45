package unnamed;

public class MessageTable {
	public static String getMessage(byte code) {
		return "[" + code + "]";
	}
}
