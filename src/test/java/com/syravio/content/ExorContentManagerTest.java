/*
 * Drives the content manager against a local HTTPS server reached through a proxy thread: the
 * server address is fetched, files are downloaded into the root directory, and failures, a full
 * disk, checksums and device queries are checked through the manager's state codes and side
 * effects. A certificate for the fixed host name is made once per class with keytool and serves
 * both the server and the client's trust. Before each test the server, the proxy, the JVM-wide
 * proxy and TLS settings are put in place and the manager singleton is cleared; after it they are
 * undone.
 */
package com.syravio.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.syravio.Launcher;
import com.syravio.application.ExorApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

// The platform's TLS provider is left out, so that the JDK's own serves the test's TLS server.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ExorContentManagerTest {
	/**
	 * The host name exists only in the certificate; the proxy sends every connection to the local
	 * server whatever host it names.
	 */
	private static final String FILES = "https://downloads.example/Android/files/";
	private static SSLContext ms_tls;

	// The content server stand-in: serves what the test puts here, by path, over TLS with a certificate made
	// here for its name, behind a proxy that counts each connection; each request is counted too.
	private final Map<String, byte[]> m_served = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Integer> m_requests = new ConcurrentHashMap<String, Integer>();
	/**
	 * Counts tunnels through the proxy; since each response closes its connection, this is one per
	 * request.
	 */
	private final AtomicInteger m_connections = new AtomicInteger();
	private HttpsServer m_server;
	private ServerSocket m_proxy;
	private SSLSocketFactory m_defaultTls;
	private ExorApplication m_app;
	private ExorContentManager m_content;

	@BeforeClass
	public static void makeCertificate() throws Exception {
		File l_store = File.createTempFile("server", ".p12");
		// Only a fresh path is wanted, so keytool creates the store itself instead of finding an
		// empty file there.
		l_store.delete();
		char[] l_password = "password".toCharArray();
		// The name and SAN must match the URL's host for hostname checks to pass; waitFor makes
		// sure the store is written before it is loaded.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname", "CN=downloads.example",
				"-ext", "SAN=dns:downloads.example", "-keystore", l_store.getPath(), "-storepass", "password").inheritIO().start().waitFor();
		KeyStore l_keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream l_input = new FileInputStream(l_store)) { l_keys.load(l_input, l_password); }
		l_store.delete();
		KeyManagerFactory l_keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		l_keyManagers.init(l_keys, l_password);
		TrustManagerFactory l_trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as trust material, so the client accepts the self-signed
		// certificate.
		l_trust.init(l_keys);
		ms_tls = SSLContext.getInstance("TLS");
		ms_tls.init(l_keyManagers.getKeyManagers(), l_trust.getTrustManagers(), null);
	}

	@Before
	public void launch() throws Exception {
		m_server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.setHttpsConfigurator(new HttpsConfigurator(ms_tls));
		m_server.createContext("/", exchange -> {
			String l_path = exchange.getRequestURI().getPath();
			m_requests.merge(l_path, 1, Integer::sum);
			byte[] l_body = m_served.get(l_path);
			// Closing each connection forces a new tunnel per request, which keeps the connection
			// count exact.
			exchange.getResponseHeaders().set("Connection", "close");
			// A path with nothing served gives 404 with no body (-1), which makes the client's
			// read throw.
			exchange.sendResponseHeaders(l_body == null ? 404 : 200, l_body == null ? -1 : l_body.length);
			try (OutputStream l_output = exchange.getResponseBody()) { if (l_body != null) l_output.write(l_body); }
		});
		m_server.start();
		m_proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread l_proxy = new Thread(() -> {
			try {
				for (;;) {
					Socket l_client = m_proxy.accept();
					m_connections.incrementAndGet();
					BufferedReader l_head = new BufferedReader(new InputStreamReader(l_client.getInputStream()));
					// Skips the CONNECT request head up to its blank line; the target it names is
					// ignored.
					while (!l_head.readLine().isEmpty()) { }
					// After this reply the bytes are copied raw both ways, so TLS runs end to end
					// between the client and the server.
					l_client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
					Socket l_server = new Socket(InetAddress.getLoopbackAddress(), m_server.getAddress().getPort());
					pipe(l_client, l_server);
					pipe(l_server, l_client);
				}
			} catch (Exception e) {
			}
		});
		l_proxy.setDaemon(true);
		l_proxy.start();
		// These properties send the client's HTTPS connections to the proxy; they and the default
		// socket factory are JVM-wide, so stopServer restores them.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(m_proxy.getLocalPort()));
		m_defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(ms_tls.getSocketFactory());
		// Clearing the singleton gives each test a new manager rather than one left in another
		// test's state.
		Launcher.clear(ExorContentManager.class, "instance", null);
		m_app = Launcher.launch().get();
		m_content = ExorContentManager.getInstance();
	}

	private static void pipe(Socket i_from, Socket i_to) {
		Thread l_pipe = new Thread(() -> {
			// Copies until end of stream, then closes both sockets so the pipe in the other
			// direction ends too.
			try { i_from.getInputStream().transferTo(i_to.getOutputStream()); } catch (Exception e) { }
			try { i_from.close(); i_to.close(); } catch (Exception e) { }
		});
		l_pipe.setDaemon(true);
		l_pipe.start();
	}

	@After
	public void stopServer() throws Exception {
		m_server.stop(0);
		m_proxy.close();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		HttpsURLConnection.setDefaultSSLSocketFactory(m_defaultTls);
	}

	/** Runs the main looper until the state leaves the given one; the tasks' work runs on their own threads. */
	private int stateAfter(int i_state) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s; each idle runs whatever results the worker
		// threads have posted.
		for (int i = 0; i < 500 && m_content.ContentManagerGetState() == i_state; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return m_content.ContentManagerGetState();
	}

	private void knowServerAddress() throws InterruptedException {
		// A leading space and a trailing newline are served, which the address fetch trims away.
		m_served.put("/Android/server_address.txt", (" " + FILES + "\n").getBytes());
		m_content.ContentManagerGetServerAddress();
		// The state is 3 as soon as the call returns, and 1 once the posted result has been
		// handled.
		assertEquals(3, m_content.ContentManagerGetState());
		assertEquals(1, stateAfter(3));
	}

	@Test
	public void serverAddressIsFetchedOnce() throws Exception {
		knowServerAddress();
		// With the address known, a second call stays at 1 and sends no new request, as the count
		// of 1 shows.
		m_content.ContentManagerGetServerAddress();
		assertEquals(1, m_content.ContentManagerGetState());
		assertEquals(1, stateAfter(1));
		assertEquals(Integer.valueOf(1), m_requests.get("/Android/server_address.txt"));
	}

	@Test
	public void serverAddressFailureGivesServerError() throws Exception {
		m_content.ContentManagerGetServerAddress();
		// Nothing is served, so the 404 ends in state 5.
		assertEquals(5, stateAfter(3));
	}

	private void download(String i_name, byte[] i_bytes) throws Exception {
		m_served.put("/Android/files/" + i_name, i_bytes);
		m_content.ContentManagerRequestFile(i_name);
		assertEquals(3, m_content.ContentManagerGetState());
		shadowOf(Looper.getMainLooper()).idle();
		// This wait does not idle the looper, so state 4 can be seen before the looper's next run
		// moves it to 1.
		for (int i = 0; i < 500 && m_content.ContentManagerGetState() == 3; i++) Thread.sleep(10);
		assertEquals(4, m_content.ContentManagerGetState());
		assertEquals(1, stateAfter(4));
		assertEquals(i_bytes.length, m_content.ContentManagerGetCurrentSize());
		// The file lands at the root directory plus the bare name with exactly the bytes served,
		// and the current size equals their count.
		assertArrayEquals(i_bytes, Files.readAllBytes(new File(m_app.getRootDirectory() + i_name).toPath()));
	}

	@Test
	public void filesDownloadIntoTheRootDirectory() throws Exception {
		knowServerAddress();
		byte[] l_large = new byte[20000];
		Arrays.fill(l_large, (byte) 7);
		download("level1.pak", l_large);
		download("level2.pak", "small".getBytes());
		// Three connections: one for the address and one for each file.
		assertEquals(3, m_connections.get());
	}

	@Test
	public void downloadFailuresGiveServerError() throws Exception {
		// Without a known address a file request is already in state 5 when the call returns.
		m_content.ContentManagerRequestFile("level1.pak");
		assertEquals(5, m_content.ContentManagerGetState());
		knowServerAddress();
		m_content.ContentManagerRequestFile("missing.pak");
		stateAfter(3);
		assertEquals(5, stateAfter(4));
		// A failed download leaves no file behind.
		assertFalse(new File(m_app.getRootDirectory() + "missing.pak").exists());
	}

	@Test
	public void aFullDiskGivesNotEnoughSpaceAndKeepsNoFile() throws Exception {
		knowServerAddress();
		m_served.put("/Android/files/level1.pak", new byte[20000]);
		File l_file = new File(m_app.getRootDirectory() + "level1.pak");
		// Writes through a link to /dev/full fail as on a full disk; NOFOLLOW_LINKS then checks
		// the link itself, which must be removed, waiting up to 1 s for that.
		Files.createSymbolicLink(l_file.toPath(), Paths.get("/dev/full"));
		m_content.ContentManagerRequestFile("level1.pak");
		stateAfter(3);
		assertEquals(6, stateAfter(4));
		for (int i = 0; i < 100 && Files.exists(l_file.toPath(), LinkOption.NOFOLLOW_LINKS); i++) Thread.sleep(10);
		assertFalse(Files.exists(l_file.toPath(), LinkOption.NOFOLLOW_LINKS));
	}

	@Test
	public void checksumIsTheMd5OfTheLast128Bytes() throws Exception {
		byte[] l_data = new byte[300];
		// Bytes 0 to 299 cast to byte; the last 128 are indices 172 to 299, digested and written
		// as two lowercase hex digits each.
		for (int i = 0; i < l_data.length; i++) l_data[i] = (byte) i;
		File l_file = new File(m_app.getRootDirectory() + "data.pak");
		Files.write(l_file.toPath(), l_data);
		StringBuilder l_expected = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(l_data, 172, 300))) l_expected.append(String.format("%02x", b));
		assertEquals(l_expected.toString(), m_content.ContentManagerGetFileChecksum(l_file.getPath()));
		// A file that does not exist gives an empty string.
		assertEquals("", m_content.ContentManagerGetFileChecksum(m_app.getRootDirectory() + "none.pak"));
		// Counts open descriptors on Linux: 100 checksums must leave fewer than 50 more open, so
		// no descriptor is kept per call.
		int l_open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 100; i++) m_content.ContentManagerGetFileChecksum(l_file.getPath());
		assertTrue(new File("/proc/self/fd").list().length < l_open + 50);
	}

	private void connect(int i_network, int i_type, String i_name) {
		NetworkInfo l_info = null;
		// -1 means no active network, which reads back as type -1 and name NONE; Wi-Fi reads as 1
		// and mobile as 2.
		if (i_network != -1) {
			l_info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, i_network, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(l_info, "mTypeName", i_name);
		}
		ConnectivityManager l_connectivity = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(l_connectivity).setActiveNetworkInfo(l_info);
		assertEquals(i_type, m_content.ContentManagerGetConnectionType());
		assertEquals(i_name, m_content.ContentManagerGetConnectionTypeName());
	}

	@Test
	public void deviceQueries() {
		connect(-1, -1, "NONE");
		connect(ConnectivityManager.TYPE_WIFI, 1, "WIFI");
		connect(ConnectivityManager.TYPE_MOBILE, 2, "MOBILE");
		// Total 100, free 20 and available 10 blocks; the manager reports the available ones times
		// the block size.
		ShadowStatFs.registerStats(m_app.getRootDirectory(), 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, m_content.ContentManagerGetAvailableSize());
		// Setting up a connection starts the Wi-Fi settings screen.
		m_content.ContentManagerSetupConnection();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(m_app).getNextStartedActivity().getAction());
	}
}
