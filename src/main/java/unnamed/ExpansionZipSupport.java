package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A game's OBB files, where Android keeps them: <external storage>/Android/obb/<package>/
 * main.<version>.<package>.obb and patch.<version>.<package>.obb. Version 0 means none.
 */
public class ExpansionZipSupport {
	/** The main and the patch file read as one zip, or null when neither is there. */
	public static ExpansionZipFile getExpansionZipFile(Context context, int mainVersion, int patchVersion)
			throws IOException {
		String[] files = getExpansionFiles(context, mainVersion, patchVersion);
		if (files.length == 0) {
			return null;
		}
		ExpansionZipFile zip = new ExpansionZipFile();
		for (String file : files) {
			zip.addFile(file);
		}
		return zip;
	}

	/** Paths of those of the main and the patch file that are there, main first. */
	public static String[] getExpansionFiles(Context context, int mainVersion, int patchVersion) {
		String pkg = context.getPackageName();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
		List<String> files = new ArrayList<String>();
		addIfPresent(files, dir, "main", mainVersion, pkg);
		addIfPresent(files, dir, "patch", patchVersion, pkg);
		return files.toArray(new String[files.size()]);
	}

	private static void addIfPresent(List<String> files, File dir, String kind, int version, String pkg) {
		File file = new File(dir, kind + "." + version + "." + pkg + ".obb");
		if (version > 0 && file.isFile()) {
			files.add(file.getPath());
		}
	}
}
