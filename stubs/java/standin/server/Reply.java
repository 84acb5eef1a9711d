package standin.server;

// Part of the stand-in backend (see StandInServer): an answer with its own status, type or headers
// (XML, a file); plain answers are returned by endpoints as String or JSON objects.

import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;

public class Reply {

	final int status;
	final byte[] body;
	final Headers headers = new Headers();
	/** Text is gzipped when the request accepts it; files are sent as they are. */
	boolean compressible = true;

	public Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.body = body;
		headers.set("Content-Type", contentType);
	}

	public static Reply json(int status, String json) {
		return new Reply(status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply xml(String xml) {
		return new Reply(200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** A file's bytes from a start offset (a Range request): 200 from 0, else 206. */
	public static Reply file(byte[] all, int from) {
		byte[] part = java.util.Arrays.copyOfRange(all, from, all.length);
		Reply r = new Reply(from == 0 ? 200 : 206, "application/vnd.android.package-archive", part);
		r.headers.set("Accept-Ranges", "bytes");
		if (from > 0) {
			r.headers.set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
		}
		r.compressible = false;
		return r;
	}
}
