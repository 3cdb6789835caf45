package unnamed;

import android.content.Context;

import java.io.IOException;

public class ExpansionZipSupport {
	public static ExpansionZipFile getExpansionZipFile(Context context, int mainVersion, int patchVersion)
			throws IOException {
		return null;
	}

	public static String[] getExpansionFiles(Context context, int mainVersion, int patchVersion) {
		return new String[0];
	}
}
