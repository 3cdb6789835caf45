package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A key-value store in a properties file under the app's files directory, kept apart from the
 * shared preferences so a value outlives a reset of those.
 */
class PropertyStore {
	private final File file;

	PropertyStore(String name, Context context) {
		file = new File(context.getFilesDir(), name);
	}

	/** The stored value, or null when there is none or the file cannot be read. */
	String readValue(String key) {
		return load().getProperty(key);
	}

	void writeValue(String key, String value) {
		Properties properties = load();
		properties.setProperty(key, value);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Properties load() {
		Properties properties = new Properties();
		if (file.isFile()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties;
	}
}
