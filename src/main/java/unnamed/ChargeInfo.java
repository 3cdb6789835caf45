package unnamed;

public class ChargeInfo {
	private int code;
	private String note;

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
