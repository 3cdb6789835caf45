package unnamed;

import android.content.Context;

class PropertyStore {
	PropertyStore(String name, Context context) {
	}

	String readValue(String key) {
		return null;
	}

	void writeValue(String key, String value) {
	}
}
