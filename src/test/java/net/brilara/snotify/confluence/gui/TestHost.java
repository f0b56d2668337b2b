/*
 * Runs a ConfluenceHost inside the test JVM for the length of a try-with-resources block and talks
 * to it over HTTP. The constructor writes the given settings text to a temp file, loads
 * stubs/host.properties, points the host at that file and at port 0, then applies the config
 * overrides. get, post and upload all go through send, which adds basic authentication. settings()
 * rereads the file on every call, and close stops the host before deleting the file.
 */
package net.brilara.snotify.confluence.gui;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.ConfluenceHost;

/**
 * The stand-in host of stubs/host.properties, started in-process on a free port with a temporary
 * settings file that holds the given lines; config entries "key=value" override the file's.
 */
public final class TestHost implements AutoCloseable {
	private final Path settingsFile;
	private final ConfluenceHost host;
	/**
	 * One HTTP client is shared by all requests to this host.
	 */
	private final HttpClient client = HttpClient.newHttpClient();

	public TestHost(final String settings, final String... config) throws Exception {
		this.settingsFile = Files.createTempFile("snotify-settings", ".properties");
		Files.writeString(this.settingsFile, settings);
		final Properties properties = new Properties();
		// A relative path, resolved against the working directory of the test run.
		try (InputStream in = new FileInputStream("stubs/host.properties")) {
			properties.load(in);
		}
		// Port 0 asks for any free port; send reads the port actually in use from getPort.
		properties.setProperty("port", "0");
		properties.setProperty("settingsFile", this.settingsFile.toString());
		for (final String entry : config) {
			// Each entry is split at its first equals sign, so a=b=c sets a to b=c, and an entry
			// with no equals sign throws. Because the overrides come after port and settingsFile,
			// they can replace those as well.
			properties.setProperty(entry.split("=", 2)[0], entry.split("=", 2)[1]);
		}
		this.host = new ConfluenceHost(properties);
		// The host is started before the constructor returns, so requests can follow at once.
		this.host.start();
	}

	/** The stored settings, as the host keeps them in its file. */
	public Properties settings() throws Exception {
		// Read anew on each call, so values the host wrote after an earlier call show up.
		final Properties settings = new Properties();
		try (InputStream in = Files.newInputStream(this.settingsFile)) {
			settings.load(in);
		}
		return settings;
	}

	/** Sends the request as the user (whose password is the user name). */
	public HttpResponse<String> send(final String user, final String path, final HttpRequest.Builder request)
			throws Exception {
		// The password is the user name, so user alice sends "alice:alice" in Base64. The path is
		// appended as given, so it may carry a query string.
		return this.client.send(request.uri(URI.create("http://127.0.0.1:" + this.host.getPort() + path))
				.header("Authorization", "Basic " + Base64.getEncoder()
						.encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8))).build(),
				BodyHandlers.ofString());
	}

	public String get(final String user, final String path) throws Exception {
		// A builder with no method set sends a GET.
		return send(user, path, HttpRequest.newBuilder()).body();
	}

	/** POSTs the form fields "name=value". */
	public String post(final String user, final String path, final String... fields) throws Exception {
		// Each field is split at its first equals sign and both halves are URL-encoded, so "value=
		// " is sent as value=+. A field without an equals sign throws, and no fields give an empty
		// body.
		return send(user, path, HttpRequest.newBuilder().header("Content-Type", "application/x-www-form-urlencoded")
				.POST(BodyPublishers.ofString(Stream.of(fields).map(f -> f.split("=", 2))
						.map(f -> URLEncoder.encode(f[0], StandardCharsets.UTF_8) + "="
								+ URLEncoder.encode(f[1], StandardCharsets.UTF_8))
						.collect(Collectors.joining("&"))))).body();
	}

	/** POSTs multipart/form-data: the file (if not null) as field "file", then the fields. */
	public String upload(final String user, final String path, final byte[] file, final String... fields)
			throws Exception {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (file != null) {
			// The boundary is the fixed string b; the file bytes go in raw between the part header
			// and the closing CRLF.
			body.write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"key\"\r\n\r\n".getBytes());
			body.write(file);
			body.write("\r\n".getBytes());
		}
		for (final String field : fields) {
			// Each field string serves as both the part name and its value, so "Delete" becomes a
			// part named Delete that holds Delete.
			body.write(("--b\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + field + "\r\n").getBytes());
		}
		// The closing delimiter is always written, even when there is neither a file nor any
		// field.
		body.write("--b--\r\n".getBytes());
		return send(user, path, HttpRequest.newBuilder().header("Content-Type", "multipart/form-data; boundary=b")
				.POST(BodyPublishers.ofByteArray(body.toByteArray()))).body();
	}

	@Override
	public void close() throws Exception {
		this.host.stop();
		Files.deleteIfExists(this.settingsFile);
	}
}
