/*
 * Drives ServerRequestManager's request methods and CertificateManagerClient against a server
 * process started once for the class. The server uses a temporary media folder holding
 * Course/lesson.mp4 (4096 zero bytes) and Course/lesson.smi. Tests also fetch the server's /home
 * page for a user and feed its snsdownload, snsplay and snsrefund links to the app's scheme
 * parsers. Server state persists across tests, so each test uses its own user and device names.
 * setUp points the app settings at the default server and ensures the enterprise row for CODE
 * exists.
 */
package com.privofen.smartnetsync.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.util.FileUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request mode through ServerRequestManager to the stand-in server (stubs/server), started as
 * a child process, and the links of its home page through the app's parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {

	private static final String CODE = "smartnetsync";
	private static final String KEY = "YOUR_APP_KEY_0123456789abcdefghi";
	private static final String IV = "YOUR_APP_SECRET_";

	/**
	 * Shared by the default server and the one started in
	 * olderProtocolWhenTheServerNamesNoServiceManager; its files back the media URLs checked
	 * below.
	 */
	private static File media;
	/**
	 * Keeps each started server so that stopServer can end all of them after the class.
	 */
	private static final List<StubServerProcess> servers = new ArrayList<>();
	/**
	 * Base URL of the default server; expected URLs are built from it, such as base +
	 * "/service_manager".
	 */
	private static String base;

	private Context context;

	@BeforeClass
	public static void startServer() throws Exception {
		media = Files.createTempDirectory("stubmedia").toFile();
		File course = new File(media, "Course");
		course.mkdirs();
		// 4096 bytes, so the ranged request from byte 4000 later returns exactly 96 bytes.
		try (FileOutputStream out = new FileOutputStream(new File(course, "lesson.mp4"))) {
			out.write(new byte[4096]);
		}
		try (FileOutputStream out = new FileOutputStream(new File(course, "lesson.smi"))) {
			out.write("<SAMI><BODY><SYNC Start=0><P>hello</BODY></SAMI>".getBytes(StandardCharsets.UTF_8));
		}
		// null passes no stub.serviceManager setting, so the default server names its own service
		// manager.
		base = startServer(null);
	}

	/** Starts StubServer on a free port; serviceManager != null sets stub.serviceManager. */
	private static String startServer(String serviceManager) throws Exception {
		// Each server gets a fresh port and its own log file named after that port, so two servers
		// never share a log.
		int port = StubServerProcess.freePort();
		StubServerProcess server = StubServerProcess.start(port, media, new File(media, "server-" + port + ".log"),
				serviceManager == null ? new String[0] : new String[] {"stub.serviceManager=" + serviceManager});
		servers.add(server);
		return server.base;
	}

	@AfterClass
	public static void stopServer() {
		for (StubServerProcess p : servers) p.stop();
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Re-pointed before each test because the old-protocol test points the settings at a
		// different server.
		StubServerProcess.pointSettingsAt(base);
		ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
		// Inserted only when no row for CODE exists, so the row is never duplicated.
		EnterpriseItem item = db.getEnterpriseByCode(CODE);
		if (item == null) {
			item = new EnterpriseItem();
			item.enterpriseCode = CODE;
			item.enterpriseName = "SmartNetSync";
			item.aes256Key = KEY;
			item.aes256Iv = IV;
			db.insertEnterprise(item);
		}
		db.close();
		// Sets CODE as the current enterprise code in SchemeMetadata before any parser or request
		// runs.
		SchemeMetadata.setCurrentEnterpriseCode(CODE);
	}

	/**
	 * Plain GET with a 2-second connect timeout, read until read returns 0 or less and decoded as
	 * UTF-8.
	 */
	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(2000);
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[8192];
			int n;
			java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
			while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** The first link of the given scheme on the home page for the user. */
	private static String link(String scheme, String user) throws Exception {
		Matcher m = Pattern.compile("href=\"(" + scheme + "://[^\"]+)\"").matcher(get(base + "/home?user=" + user));
		assertTrue("no " + scheme + " link", m.find());
		return m.group(1);
	}

	private ServerRequestManager manager() throws Exception {
		// The first test shows that building the manager already stores the server's service
		// manager URL in the enterprise row.
		return new ServerRequestManager(context, KEY, IV, CODE);
	}

	private ServerMessages.RegisterDeviceRequest register(String user, String device) {
		ServerMessages.RegisterDeviceRequest r = new ServerMessages.RegisterDeviceRequest();
		r.userId = user;
		r.deviceId = device;
		r.deviceModel = "robolectric";
		r.appVersion = "1.0";
		r.invalidTelephonyId = "N";
		return r;
	}

	private ServerMessages.ValidityCheckRequest validity(String user, String device, String category) {
		ServerMessages.ValidityCheckRequest r = new ServerMessages.ValidityCheckRequest();
		r.userId = user;
		r.deviceId = device;
		r.categoryName = category;
		r.contentName = "lesson.mp4";
		return r;
	}

	@Test
	public void versionCheckStoresServiceManagerAndDevicesRegisterAndRelease() throws Exception {
		ServerRequestManager srm = manager();
		// Right after construction, and before any request is sent, the enterprise row holds base
		// + "/service_manager".
		assertEquals(base + "/service_manager", new ContentDatabase(context, "SmartNetsyncDB").getEnterpriseByCode(CODE).serviceManager);

		ServerMessages.RegisterDeviceResponse reg = srm.sendRegisterDeviceRequest(register("reg-user", "dev-1"));
		assertTrue(reg.message, reg.success);
		// "1/3" reports the first device of three allowed; deviceLimitIsReportedInMessageTwo fills
		// all three.
		assertTrue(reg.message, reg.message.contains("1/3"));

		ServerMessages.UnregisterDeviceRequest release = new ServerMessages.UnregisterDeviceRequest();
		release.userId = "reg-user";
		release.deviceId = "dev-1";
		assertTrue(srm.sendUnregisterDeviceRequest(release).success);
		// A second release of the same device fails with "not registered", and registering it
		// again afterwards is reported as "registered again".
		ServerMessages.UnregisterDeviceResponse again = srm.sendUnregisterDeviceRequest(release);
		assertFalse(again.success);
		assertTrue(again.message, again.message.contains("not registered"));
		assertTrue(srm.sendRegisterDeviceRequest(register("reg-user", "dev-1")).message.contains("registered again"));
	}

	@Test
	public void deviceLimitIsReportedInMessageTwo() throws Exception {
		ServerRequestManager srm = manager();
		// Three devices fill the limit; the fourth gets success false and the reason code in
		// messageTwo, not in message.
		for (int i = 0; i < 3; i++) assertTrue(srm.sendRegisterDeviceRequest(register("limit-user", "d" + i)).success);
		ServerMessages.RegisterDeviceResponse fourth = srm.sendRegisterDeviceRequest(register("limit-user", "d3"));
		assertFalse(fourth.success);
		assertEquals("DEVICE_LIMIT_EXCEEDED", fourth.messageTwo);
	}

	@Test
	public void refundLinkRefundsOnceAndValidityThenSaysRefundedCategory() throws Exception {
		ServerRequestManager srm = manager();
		srm.sendRegisterDeviceRequest(register("refund-user", "dev-r"));
		// The registered device gets code 0 and an unknown device gets 3; after the refund the
		// registered device gets 2.
		assertEquals("0", srm.sendCheckValidityRequest(validity("refund-user", "dev-r", "Course")).code);
		assertEquals("3", srm.sendCheckValidityRequest(validity("refund-user", "dev-unknown", "Course")).code);

		// Parsing the refund link also stores the refund URL in SessionInfo, which the next
		// assertion checks.
		RefundMetadata meta = (RefundMetadata) new RefundSchemeParser().parseMeta(context, link("snsrefund", "refund-user"));
		assertEquals("Course", meta.getCategories().get(0).getCategoryName());
		assertEquals(base + "/refund_url", SessionInfo.getInstance().getRefundUrl());

		ServerMessages.RefundRequest refund = new ServerMessages.RefundRequest();
		refund.userId = meta.getUserId();
		refund.deviceId = "dev-r";
		refund.refundType = meta.getRefundType();
		refund.refundInfo = meta.getRefundInfo();
		refund.deletedCategoriesCount = "1";
		ServerMessages.RefundResponse first = srm.sendRefundRequest(refund);
		assertTrue(first.message, first.success);
		// The same refund sent a second time is refused.
		assertFalse(srm.sendRefundRequest(refund).success);
		assertEquals("2", srm.sendCheckValidityRequest(validity("refund-user", "dev-r", "Course")).code);
	}

	@Test
	public void buyerCheckAnswersTheBuyerAccount() throws Exception {
		ServerMessages.BuyerCertificateParams params = new ServerMessages.BuyerCertificateParams();
		params.userId = "buyer1";
		params.password = "pass1";
		params.deviceId = "dev-b";
		// The buyer account answers with its own user id and the server's service manager URL.
		ServerMessages.BuyerCertificateResult result = manager().sendBuyerCertificateRequest(params);
		assertTrue(result.message, result.success);
		assertEquals("buyer1", result.userId);
		assertEquals(base + "/service_manager", result.serviceManager);
	}

	@Test
	public void serialIsBoundToTheFirstContent() throws Exception {
		ServerRequestManager srm = manager();
		ServerMessages.SerialAuthRequest req = new ServerMessages.SerialAuthRequest();
		req.serial = "AAAA1111BBBB2222";
		req.cid = "content-1";
		req.deviceId = "dev-s";
		// The first request binds the serial to content-1 and returns code 0 with the serial
		// echoed; the same serial for content-2 then gets code 2.
		ServerMessages.SerialAuthResponse first = srm.sendSerialAuthenticationRequest(req);
		assertEquals(first.message, "0", first.code);
		assertEquals("AAAA1111BBBB2222", first.serial);
		req.cid = "content-2";
		assertEquals("2", srm.sendSerialAuthenticationRequest(req).code);
	}

	@Test
	public void pushTokenIsKeptPerDevice() throws Exception {
		ServerMessages.FileCertificateInfoRequest req = new ServerMessages.FileCertificateInfoRequest();
		req.userId = "push-user";
		req.deviceId = "dev-p";
		req.deviceType = "android";
		req.deviceToken = "token-1";
		req.packageName = context.getPackageName();
		// the push sender works without the enterprise cipher, as GcmRegistrar builds it
		ServerRequestManager srm = new ServerRequestManager(context, "", "", CODE);
		assertEquals("push token registered", srm.sendFileCertificateInfoRequest(req).message);
		// The same token for the same device is reported as unchanged the second time.
		assertEquals("push token unchanged", srm.sendFileCertificateInfoRequest(req).message);
	}

	@Test
	public void lmsAndDownloadDoneShowInTheNextDownloadLink() throws Exception {
		// The first download link supplies the order id that the LMS and download-done requests
		// refer to as bgoodsId.
		DownloadMetadata before = (DownloadMetadata) new DownloadSchemeParser().parseMeta(context, link("snsdownload", "lms-user"));
		DownloadMetadata.ContentItem item = before.getContents().get(0);

		ServerRequestManager srm = manager();
		ServerMessages.LmsRequest lms = new ServerMessages.LmsRequest();
		lms.userId = "lms-user";
		lms.bgoodsId = item.getOrderId();
		lms.percent = "40";
		lms.lastPlayTime = "12000";
		assertTrue(srm.sendLmsRequest(lms).success);
		ServerMessages.DownloadDoneRequest done = new ServerMessages.DownloadDoneRequest();
		done.userId = "lms-user";
		done.bgoodsId = item.getOrderId();
		done.downloadStatus = "Y";
		// The response is not checked; its effect shows as "downloads done: 1" on the home page.
		srm.sendDownloadingDoneRequest(done);

		// A new link fetched after the updates carries the percent and last play time just sent.
		DownloadMetadata after = (DownloadMetadata) new DownloadSchemeParser().parseMeta(context, link("snsdownload", "lms-user"));
		assertEquals("40", after.getContents().get(0).getLmsPercent());
		assertEquals("12000", after.getContents().get(0).getLastPlayTime());
		assertTrue(get(base + "/home?user=lms-user").contains("lesson.mp4 (downloads done: 1, progress: 40%)"));
	}

	@Test
	public void fileCertificateReturnsTheFilesMetadata() throws Exception {
		ServerMessages.FileCertificateRequest req = new ServerMessages.FileCertificateRequest();
		req.userId = "pc-user";
		req.fileName = "lesson.mp4";
		ServerMessages.FileCertificateResponse res = manager().sendFileCertificateRequest(req);
		assertTrue(res.message, res.success);
		assertEquals("pc-user", res.downloadMetadata.getUserId());
		assertEquals(base + "/media/Course/lesson.mp4", res.downloadMetadata.getContents().get(0).getContentFile());
	}

	@Test
	public void systemConfigurationCheckAcceptsOnlyTheAdminPassword() throws Exception {
		CertificateManagerClient client = new CertificateManagerClient(context, base + "/acquisition");
		SystemConfigTypes.SystemConfigRequest request = new SystemConfigTypes.SystemConfigRequest();
		request.input = "admin1234";
		assertTrue(client.sendSystemConfigurationRequest(request).success);
		request.input = "guess";
		SystemConfigTypes.SystemConfigResponse refused = client.sendSystemConfigurationRequest(request);
		assertFalse(refused.success);
		assertEquals("wrong administrator password", refused.message);
	}

	@Test
	public void olderProtocolWhenTheServerNamesNoServiceManager() throws Exception {
		// An empty string, unlike null, passes "stub.serviceManager=", so this server names no
		// service manager.
		String old = startServer("");
		StubServerProcess.pointSettingsAt(old);
		ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
		EnterpriseItem item = db.getEnterpriseByCode(CODE);
		// Clears the URL stored from the default server, so the row holds no service manager
		// either.
		item.serviceManager = "";
		db.updateEnterprise(item);

		ServerRequestManager srm = manager();
		// The old-protocol version type is already set once the manager has been constructed.
		assertEquals(AppSettings.VersionType.OldVersion, AppSettings.getInstance().getVersionType());
		ServerMessages.RegisterDeviceRequest reg = register("old-user", "dev-o");
		assertTrue(srm.sendRegisterDeviceRequest(reg).success);
		// The request object still holds the same userId after being sent.
		assertEquals("old-user", reg.userId);
		// The old protocol accepts an empty category name; the device gets code 0 while registered
		// and 3 after release.
		assertEquals("0", srm.sendCheckValidityRequest(validity("old-user", "dev-o", "")).code);
		ServerMessages.UnregisterDeviceRequest release = new ServerMessages.UnregisterDeviceRequest();
		release.userId = "old-user";
		release.deviceId = "dev-o";
		assertTrue(srm.sendUnregisterDeviceRequest(release).success);
		assertEquals("3", srm.sendCheckValidityRequest(validity("old-user", "dev-o", "")).code);
	}

	@Test
	public void downloadAndPlayLinksParseIntoMetadataWithReachableFiles() throws Exception {
		DownloadMetadata download = (DownloadMetadata) new DownloadSchemeParser().parseMeta(context, link("snsdownload", "link-user"));
		assertEquals(SchemeMetadata.MetaType.METATYPE_DOWNLOAD, download.metaType);
		assertEquals("link-user", download.getUserId());
		assertEquals("Course", download.getCategoryName());
		assertEquals(base + "/service_manager", download.getServiceManager());
		DownloadMetadata.ContentItem item = download.getContents().get(0);
		assertEquals("lesson.mp4", item.getContentName());
		assertEquals(base + "/media/Course/lesson.smi", item.getSubtitleFile());
		// Requests the file from byte 4000 of 4096, so the server must answer 206 Partial Content
		// with 96 bytes.
		HttpURLConnection c = (HttpURLConnection) new URL(FileUtils.buildFileUrl(item.getContentFile())).openConnection();
		c.setRequestProperty("Range", "bytes=4000-");
		assertEquals(206, c.getResponseCode());
		assertEquals(96, c.getContentLength());

		DownloadMetadata play = (DownloadMetadata) new PdSchemeParser().parseMeta(context, link("snsplay", "link-user"));
		assertEquals(SchemeMetadata.MetaType.METATYPE_PD, play.metaType);
		assertNotNull(play.getContents().get(0).getContentFile());
	}

	@Test
	public void playMetadataKeepsUserAndTypeThroughIntentSerialization() throws Exception {
		DownloadMetadata play = (DownloadMetadata) new PdSchemeParser().parseMeta(context, link("snsplay", "pd-user"));
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// Round trip through Java serialization, as metadata passed in an Intent would take; user
		// id and meta type must survive it.
		new java.io.ObjectOutputStream(bytes).writeObject(play);
		DownloadMetadata copy = (DownloadMetadata) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("pd-user", copy.getUserId());
		assertEquals(SchemeMetadata.MetaType.METATYPE_PD, copy.metaType);
	}

	@Test(expected = SchemeException.class)
	public void corruptedPayloadIsASchemeException() throws Exception {
		String link = link("snsdownload", "bad-user");
		// Takes everything after "info=" and reverses it, so the payload can no longer be decoded
		// and the parser must throw SchemeException.
		String payload = link.substring(link.indexOf("info=") + 5);
		new DownloadSchemeParser().parseMeta(context, "snsdownload://info=" + new StringBuilder(payload).reverse());
	}
}
