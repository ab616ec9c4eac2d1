package com.syravio.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.syravio.Launcher;
import com.syravio.application.ExorApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class ExorContentManagerTest {
	private static final String FILES = "http://downloads.example/Android/files/";

	// The content server stand-in: serves what the test puts here, by path, and counts each request.
	private final Map<String, byte[]> m_served = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Integer> m_requests = new ConcurrentHashMap<String, Integer>();
	private HttpServer m_server;
	private ExorApplication m_app;
	private ExorContentManager m_content;

	@Before
	public void launch() throws Exception {
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", exchange -> {
			String l_path = exchange.getRequestURI().getPath();
			m_requests.merge(l_path, 1, Integer::sum);
			byte[] l_body = m_served.get(l_path);
			exchange.sendResponseHeaders(l_body == null ? 404 : 200, l_body == null ? -1 : l_body.length);
			try (OutputStream l_output = exchange.getResponseBody()) { if (l_body != null) l_output.write(l_body); }
		});
		m_server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(m_server.getAddress().getPort()));
		Launcher.clear(ExorContentManager.class, "instance", null);
		m_app = Launcher.launch().get();
		m_content = ExorContentManager.getInstance();
	}

	@After
	public void stopServer() {
		m_server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the main looper until the state leaves the given one; the tasks' work runs on their own threads. */
	private int stateAfter(int i_state) throws InterruptedException {
		for (int i = 0; i < 500 && m_content.ContentManagerGetState() == i_state; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return m_content.ContentManagerGetState();
	}

	private void knowServerAddress() throws InterruptedException {
		m_served.put("/Android/server_address.txt", (" " + FILES + "\n").getBytes());
		m_content.ContentManagerGetServerAddress();
		assertEquals(3, m_content.ContentManagerGetState());
		assertEquals(1, stateAfter(3));
	}

	@Test
	public void serverAddressIsFetchedOnce() throws Exception {
		knowServerAddress();
		m_content.ContentManagerGetServerAddress();
		assertEquals(1, m_content.ContentManagerGetState());
		assertEquals(1, stateAfter(1));
		assertEquals(Integer.valueOf(1), m_requests.get("/Android/server_address.txt"));
	}

	@Test
	public void serverAddressFailureGivesServerError() throws Exception {
		m_content.ContentManagerGetServerAddress();
		assertEquals(5, stateAfter(3));
	}

	private void download(String i_name, byte[] i_bytes) throws Exception {
		m_served.put("/Android/files/" + i_name, i_bytes);
		m_content.ContentManagerRequestFile(i_name);
		assertEquals(3, m_content.ContentManagerGetState());
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 500 && m_content.ContentManagerGetState() == 3; i++) Thread.sleep(10);
		assertEquals(4, m_content.ContentManagerGetState());
		assertEquals(1, stateAfter(4));
		assertEquals(i_bytes.length, m_content.ContentManagerGetCurrentSize());
		assertArrayEquals(i_bytes, Files.readAllBytes(new File(m_app.getRootDirectory() + i_name).toPath()));
	}

	@Test
	public void filesDownloadIntoTheRootDirectory() throws Exception {
		knowServerAddress();
		byte[] l_large = new byte[20000];
		Arrays.fill(l_large, (byte) 7);
		download("level1.pak", l_large);
		download("level2.pak", "small".getBytes());
	}

	@Test
	public void downloadFailuresGiveServerError() throws Exception {
		m_content.ContentManagerRequestFile("level1.pak");
		assertEquals(5, m_content.ContentManagerGetState());
		knowServerAddress();
		m_content.ContentManagerRequestFile("missing.pak");
		assertEquals(5, stateAfter(3));
		assertEquals(5, stateAfter(4));
		assertFalse(new File(m_app.getRootDirectory() + "missing.pak").exists());
	}

	@Test
	public void checksumIsTheMd5OfTheLast128Bytes() throws Exception {
		byte[] l_data = new byte[300];
		for (int i = 0; i < l_data.length; i++) l_data[i] = (byte) i;
		File l_file = new File(m_app.getRootDirectory() + "data.pak");
		Files.write(l_file.toPath(), l_data);
		StringBuilder l_expected = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(l_data, 172, 300))) l_expected.append(String.format("%02x", b));
		assertEquals(l_expected.toString(), m_content.ContentManagerGetFileChecksum(l_file.getPath()));
		assertEquals("", m_content.ContentManagerGetFileChecksum(m_app.getRootDirectory() + "none.pak"));
	}

	private void connect(int i_network, int i_type, String i_name) {
		NetworkInfo l_info = null;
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
		ShadowStatFs.registerStats(m_app.getRootDirectory(), 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, m_content.ContentManagerGetAvailableSize());
		m_content.ContentManagerSetupConnection();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(m_app).getNextStartedActivity().getAction());
	}
}
