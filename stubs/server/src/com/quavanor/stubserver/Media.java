// Part of the stand-in for the app's own server, written for this project: the files it serves
// (APK downloads, placeholder PNGs for the images its replies name, and uploaded images).
package com.quavanor.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * /download?appid=A (appid -1 is the app's own update), /static/{kind}/{name}.png and
 * /upload/{name}.
 */
final class Media {

	/** Placeholder sizes per kind of image, width and height. */
	private static final Map<String, int[]> SIZES = Map.of(
			"logo", new int[] { 96, 96 },
			"banner", new int[] { 720, 300 },
			"shot", new int[] { 180, 320 },
			"shotl", new int[] { 360, 640 },
			"cate", new int[] { 64, 64 },
			"avatar", new int[] { 96, 96 },
			"dress", new int[] { 720, 400 });
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<String, byte[]>();

	private final State state;

	Media(State state) {
		this.state = state;
	}

	/** Logo, banner, screenshot, category, avatar and dress image addresses. */
	static String image(Req r, String kind, String name) {
		return r.base() + "/static/" + kind + "/" + name + ".png";
	}

	void download(HttpExchange ex) throws IOException {
		Req r = new Req(ex);
		String appid = r.get("appid");
		Path apk;
		synchronized (state) {
			State.App a = appid == null ? null : state.apps.get(appid);
			apk = "-1".equals(appid) ? state.updateApk() : a == null ? null : a.apk;
		}
		if (apk == null) {
			send(ex, 404, "text/plain", "no such app".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] bytes = Files.readAllBytes(apk);
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches()) {
			// A whole file answering a Range request must not claim ranges, or the app appends it.
			if (range == null) {
				ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			}
			send(ex, 200, null, bytes);
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(m.group(2)), bytes.length - 1);
		if (from >= bytes.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
			send(ex, 416, null, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		byte[] part = java.util.Arrays.copyOfRange(bytes, (int) from, (int) to + 1);
		send(ex, 206, null, part);
	}

	void staticImage(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		// "", "static", kind, name.png
		int[] size = p.length == 4 && p[3].endsWith(".png") ? SIZES.get(p[2]) : null;
		if (size == null) {
			send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] png = PNGS.computeIfAbsent(p[2] + "/" + p[3], k -> png(size[0], size[1], k.hashCode()));
		send(ex, 200, "image/png", png);
	}

	void upload(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/upload/".length());
		State.Upload u;
		synchronized (state) {
			u = state.uploads.get(name);
		}
		if (u == null) {
			send(ex, 404, "text/plain", "no such upload".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, u.type, u.bytes);
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	/** A solid-colour RGB PNG; the colour comes from {@code seed}, kept mid-bright. */
	static byte[] png(int w, int h, int seed) {
		byte r = (byte) (64 + (seed & 0x7f)), g = (byte) (64 + ((seed >> 8) & 0x7f)),
				b = (byte) (64 + ((seed >> 16) & 0x7f));
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + w * 3];
				for (int x = 0; x < w; x++) {
					row[1 + x * 3] = r;
					row[2 + x * 3] = g;
					row[3 + x * 3] = b;
				}
				for (int y = 0; y < h; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			byte[] ihdr = new byte[13];
			int4(ihdr, 0, w);
			int4(ihdr, 4, h);
			ihdr[8] = 8; // bit depth
			ihdr[9] = 2; // truecolour
			chunk(out, "IHDR", ihdr);
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] len = new byte[4];
		int4(len, 0, data.length);
		out.write(len);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int4(len, 0, (int) crc.getValue());
		out.write(len);
	}

	private static void int4(byte[] a, int at, int v) {
		a[at] = (byte) (v >>> 24);
		a[at + 1] = (byte) (v >>> 16);
		a[at + 2] = (byte) (v >>> 8);
		a[at + 3] = (byte) v;
	}
}
