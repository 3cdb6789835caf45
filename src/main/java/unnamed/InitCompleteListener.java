/*
 * Receives the result code and the message of the config fetch, both as strings.
 */
package unnamed;

public interface InitCompleteListener {
	void initComplete(String resultCode, String message);
}
