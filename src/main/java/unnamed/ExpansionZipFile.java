package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ExpansionZipFile {
	public Entry[] getAllEntries() {
		return new Entry[0];
	}

	public InputStream getInputStream(String name) throws IOException {
		return null;
	}

	public static class Entry {
		public String mFileName;
	}
}
