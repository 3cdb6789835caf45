/*
 * Carries a payment's result code and note; the note set through setNote is read back by
 * getMessage.
 */
package unnamed;

public class ChargeInfo {
	private int code;
	private String note;

	public ChargeInfo() {
	}

	ChargeInfo(int code, String note) {
		this.code = code;
		this.note = note;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getMessage() {
		return note;
	}
}
