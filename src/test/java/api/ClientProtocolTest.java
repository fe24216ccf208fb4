/*
 * Checks the SOAP client through the app's own Api clients against a local HTTP server started for
 * each test. Each request is recorded, exchange and body, and answered with the next status and
 * body from two parallel queues, in the order the test queued them. pointAtServer redirects a
 * client to that server by writing its private mUrl field. The assertions then parse the recorded
 * bodies as namespace-aware XML to check the headers, the operation element and its parameters.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import util.Crypto;

/**
 * The SOAP client's rules, through the app's own clients, against an endpoint in this test that
 * records each request and answers with the next queued reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientProtocolTest {
	private static final String NS = "http://WebServices/OrbitServices";
	private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	private HttpServer mServer;
	/**
	 * Vectors because the server handler runs on its own thread while the test thread queues and
	 * reads.
	 */
	private final List<String> mReplies = new Vector<String>();
	private final List<Integer> mStatuses = new Vector<Integer>();
	private final List<HttpExchange> mExchanges = new Vector<HttpExchange>();
	private final List<byte[]> mBodies = new Vector<byte[]>();

	@Before
	public void setUp() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		OrbitManager.create(app, app.getResources().openRawResource(com.cinemanow.R.raw.credentials));
		// Port 0 lets the system pick a free port; pointAtServer reads the actual one back.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Exchanges and bodies are appended in request order, so index 0 is the first call
				// of the test.
				mExchanges.add(exchange);
				mBodies.add(readAll(exchange.getRequestBody()));
				// Every request consumes one queued reply, so a test queues one per expected call;
				// with none left, remove(0) throws inside the handler.
				byte[] reply = mReplies.remove(0).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(mStatuses.remove(0), reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		mServer.start();
	}

	@After
	public void tearDown() {
		// Stopping with delay 0 and destroying OrbitManager lets the next test create both afresh.
		mServer.stop(0);
		OrbitManager.destory();
	}

	@Test
	public void envelopeNamesParametersAndParsesReply() throws Exception {
		Api.Download download = new Api().getDownload();
		pointAtServer(download);
		queue(200, reply("sendDownloadStatusUpdate", "<ResponseCode>0</ResponseCode><ResponseMessage>ok</ResponseMessage>"));

		// The enum overload sends its ordinal under the name of the int overload
		DataTypes.ReportDownloadStatusResponse response =
				download.sendDownloadStatusUpdate(7, DataTypes.DownloadStatus.Started);
		assertEquals("ok", response.ResponseMessage);

		HttpExchange exchange = mExchanges.get(0);
		// The SOAPAction header is the namespace plus the operation, wrapped in double quotes.
		assertEquals("\"" + NS + "/sendDownloadStatusUpdate\"", exchange.getRequestHeaders().getFirst("SOAPAction"));
		assertTrue(exchange.getRequestHeaders().getFirst("Content-Type").startsWith("text/xml"));

		Document doc = parse(mBodies.get(0));
		Element security = (Element)doc.getElementsByTagNameNS(WSSE, "Security").item(0);
		assertNotNull(OrbitManager.getWebServiceUsername());
		assertEquals(OrbitManager.getWebServiceUsername(),
				security.getElementsByTagNameNS(WSSE, "Username").item(0).getTextContent());
		Element settings = (Element)doc.getElementsByTagNameNS(NS, "SettingsHeaderWSS").item(0);
		assertEquals(DeviceSettings.ApiKey, settings.getElementsByTagNameNS(NS, "APIKey").item(0).getTextContent());
		assertEquals(String.valueOf(DeviceSettings.DeviceType),
				settings.getElementsByTagNameNS(NS, "DestinationTypeID").item(0).getTextContent());

		Element op = (Element)doc.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
		assertEquals(NS, op.getNamespaceURI());
		assertEquals("sendDownloadStatusUpdate", op.getLocalName());
		// children renders each child as name=text;. StatusID=2 is the ordinal the test expects
		// for Started.
		assertEquals("DownloadQueueID=7;StatusID=2;", children(op));

		// A service client: its interface path in SOAPAction, its "settings" element, enums by name
		Api.Search search = new Api().getSearch();
		pointAtServer(search);
		queue(200, reply("searchTitleSetOptions", "<TotalItems>0</TotalItems><Items/>"));
		DataTypes.BrowseList list = search.searchTitleSetOptions("a&b", DataTypes.SearchWheelOptions.Actor,
				DataTypes.BrowseListSort.values()[0], 1, 20, DataTypes.PurchaseTypeFilter.values()[0],
				DataTypes.ProfileFilter.values()[0]);
		assertEquals(0, list.Items.length);
		// Service clients put their interface name between the namespace and the operation.
		assertEquals("\"" + NS + "/ISearchStandard/searchTitleSetOptions\"",
				mExchanges.get(1).getRequestHeaders().getFirst("SOAPAction"));
		doc = parse(mBodies.get(1));
		assertEquals(1, doc.getElementsByTagNameNS(NS, "settings").getLength());
		op = (Element)doc.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
		// "a&b" comes back unchanged after parsing, so the ampersand was escaped in the request.
		// Enum parameters appear as constant names, not ordinals.
		assertEquals("Query=a&b;SearchOption=Actor;Sort=" + DataTypes.BrowseListSort.values()[0]
				+ ";PageNum=1;ItemsPerPage=20;PurchaseType=" + DataTypes.PurchaseTypeFilter.values()[0]
				+ ";Profile=" + DataTypes.ProfileFilter.values()[0] + ";", children(op));
	}

	@Test
	public void faultBecomesSoapExceptionOtherErrorsStayIOException() throws Exception {
		Api.Authorize authorize = new Api().getAuthorize();
		pointAtServer(authorize);
		// An HTTP 500 whose body is a SOAP Fault must surface as a SoapException carrying the
		// fault's code and string.
		queue(500, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:wsse=\"" + WSSE + "\"><soap:Body><soap:Fault><faultcode>wsse:MessageExpired</faultcode>"
				+ "<faultstring>Message expired</faultstring><detail>late</detail></soap:Fault></soap:Body></soap:Envelope>");
		try {
			authorize.verifyAuthToken();
			fail("fault expected");
		} catch (SoapException e) {
			// callers compare fault codes with ==
			assertSame(WSSException.MESSAGE_EXPIRED, e.getFaultCode());
			assertEquals("Message expired", e.getFaultString());
		}

		// A non-SOAP error body must stay a plain IOException.
		queue(503, "Service Unavailable");
		try {
			authorize.verifyAuthToken();
			fail("error expected");
		} catch (IOException e) {
			assertFalse(e instanceof SoapException);
		}
	}

	@Test
	public void cachedResultIsServedFromCacheOnSecondCall() throws Exception {
		Api.TitleData titleData = new Api().getTitleData();
		pointAtServer(titleData);
		// Three replies are queued in order. If the second call for title 5 reached the server, it
		// would read "Second" and fail the assertion.
		queue(200, reply("getFullSummary", "<TitleID>5</TitleID><Name>First</Name>"));
		queue(200, reply("getFullSummary", "<TitleID>6</TitleID><Name>Second</Name>"));
		queue(200, reply("getFullSummaryForChromeCast", "<TitleID>5</TitleID><Name>Cast</Name>"));

		assertEquals("First", titleData.getFullSummary(5, false).Name);
		assertEquals("First", titleData.getFullSummary(5, false).Name);
		assertEquals(1, mExchanges.size());
		// other arguments and uncached operations go to the server
		assertEquals("Second", titleData.getFullSummary(6, false).Name);
		// The ChromeCast variant is a separate operation and takes the third queued reply.
		assertEquals("Cast", titleData.getFullSummaryForChromeCast(5, false).Name);
		assertEquals(3, mExchanges.size());
	}

	@Test
	public void cryptoRoundTrip() throws Exception {
		String token = "3F2504E0-4F89&<token>";
		String stored = Crypto.encrypt(token);
		// The stored form uses only Base64 characters and must not contain the plaintext.
		assertTrue(stored.matches("[A-Za-z0-9+/=]+"));
		assertFalse(stored.contains("3F2504E0"));
		assertEquals(token, Crypto.decrypt(stored));
		try {
			// Dropping the first four characters must make decryption throw rather than return
			// garbage.
			Crypto.decrypt(Crypto.encrypt("other").substring(4));
			fail("a damaged value must not decrypt");
		} catch (Exception expected) {
		}
	}

	private void pointAtServer(ClientProtocol client) throws Exception {
		// mUrl is private to ClientProtocol, so reflection is the only way to aim a client at the
		// local server.
		Field url = ClientProtocol.class.getDeclaredField("mUrl");
		url.setAccessible(true);
		url.set(client, "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/default.asmx");
	}

	private void queue(int status, String body) {
		mStatuses.add(status);
		mReplies.add(body);
	}

	private static String reply(String op, String result) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + result + "</" + op + "Result></"
				+ op + "Response></soap:Body></soap:Envelope>";
	}

	private static String children(Element op) {
		StringBuilder sb = new StringBuilder();
		for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
			sb.append(n.getLocalName()).append('=').append(n.getTextContent()).append(';');
		}
		return sb.toString();
	}

	private static Document parse(byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Stops when read returns -1 at the end of the stream.
		for (int n; (n = is.read(buffer)) > 0; ) {
			bos.write(buffer, 0, n);
		}
		return bos.toByteArray();
	}
}
