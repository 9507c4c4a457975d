// Part of the stand-in for the app's own server, written for this project: makes the APK files
// it serves, each a real (empty) package built with aapt from a bare manifest.
package com.quavanor.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds an APK per package and version with Debian's aapt, once per JVM, into a temporary
 * folder removed at exit.
 */
final class Apks {

	private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
	private static final Map<String, Path> BUILT = new HashMap<String, Path>();
	private static Path dir;

	private Apks() {
	}

	/** The APK of {@code pkg} at this version; {@code label} may be null. */
	static synchronized Path get(String pkg, int versionCode, String versionName, String label)
			throws IOException {
		String key = pkg + "|" + versionCode + "|" + versionName + "|" + label;
		Path apk = BUILT.get(key);
		if (apk != null) {
			return apk;
		}
		if (dir == null) {
			dir = Files.createTempDirectory("stubserver-apk");
			dir.toFile().deleteOnExit();
		}
		String name = pkg + "-" + versionCode + "-" + BUILT.size();
		// aapt wants the file to be called AndroidManifest.xml
		Path manifest = Files.createDirectory(dir.resolve(name)).resolve("AndroidManifest.xml");
		apk = dir.resolve(name + ".apk");
		String xml = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\""
				+ " android:versionName=\"" + esc(versionName) + "\">"
				+ "<uses-sdk android:minSdkVersion=\"14\"/>"
				+ "<application" + (label == null ? "" : " android:label=\"" + esc(label) + "\"") + "/>"
				+ "</manifest>";
		Files.write(manifest, xml.getBytes(StandardCharsets.UTF_8));
		try {
			Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(),
					"-I", FRAMEWORK, "-F", apk.toString()).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IOException("aapt failed for " + pkg + ": " + out);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		} finally {
			Files.delete(manifest);
			Files.delete(manifest.getParent());
		}
		apk.toFile().deleteOnExit();
		BUILT.put(key, apk);
		return apk;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
