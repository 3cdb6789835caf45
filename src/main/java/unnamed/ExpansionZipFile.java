package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The entries of a game's OBB zip files together; an entry of a file added later (the patch)
 * replaces the entry of the same name in the files before it.
 */
public class ExpansionZipFile {
	private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

	void addFile(String path) throws IOException {
		ZipFile zip = new ZipFile(path);
		Enumeration<? extends ZipEntry> all = zip.entries();
		while (all.hasMoreElements()) {
			Entry entry = new Entry(zip, all.nextElement());
			entries.put(entry.mFileName, entry);
		}
	}

	public Entry[] getAllEntries() {
		return entries.values().toArray(new Entry[entries.size()]);
	}

	/** The entry's bytes, or null when there is no entry of that name. */
	public InputStream getInputStream(String name) throws IOException {
		Entry entry = entries.get(name);
		return entry == null ? null : entry.mZipFile.getInputStream(entry.mZipEntry);
	}

	public static class Entry {
		public String mFileName;
		final ZipFile mZipFile;
		final ZipEntry mZipEntry;

		Entry(ZipFile zipFile, ZipEntry zipEntry) {
			mZipFile = zipFile;
			mZipEntry = zipEntry;
			mFileName = zipEntry.getName();
		}
	}
}
