/*
 * Stand-in for the remote SOAP 1.1 web service that package api talks to, and for the hosts that
 * serve box art, trailer SMIL, captions and media files. It runs as its own process (see README.md
 * and run), answers from catalog.txt and keeps per-account state in memory. Sign-in is a plain
 * stand-in, billing answers unpaid unless a test has put a card on file, codes are unknown unless a
 * test has added them, and the licence service always refuses. Test-only calls live under /test/.
 */
import api.DataTypes.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Both servers share this one handler. handle picks a route by path, and SOAP posts go through
 * soap to call. Catalog maps are filled once in the constructor and only read after that. Every
 * change to account state happens inside call or testCall under synchronized(this), so requests on
 * the pool threads never change state at the same time.
 */
public class WebService implements HttpHandler {
	/**
	 * Namespace of a SOAP reply when the request's operation element has none, or when the Body
	 * holds no operation at all.
	 */
	static final String NS = "http://WebServices/OrbitServices";
	static final String LICENSE_NS = "http://www.videostore.example/api/";
	/**
	 * KEY is both the DefaultKey that getDeviceEnv returns and the host prefix of LICENSE_URL and
	 * DRM_URL, so changing it moves both.
	 */
	static final String KEY = "www";
	/**
	 * Base of every media URL. stream and contentItem append a TitleID and _sd.mp4 or _hd.mp4, and
	 * media later reads the TitleID back from that name, so the two formats must stay in step.
	 */
	static final String MEDIA = "http://video.example/media/";
	static final String LICENSE_URL = "https://" + KEY + ".videostore.example/pox/LicenseBusinessLogic.asmx";
	static final String DRM_URL = "https://" + KEY + ".videostore.example/pox/license";
	/**
	 * Each pair becomes one EndPoints entry of getDeviceEnv, in this order. These paths carry no
	 * leading slash, unlike the SERVICES keys that call matches requests against.
	 */
	static final String[][] ENDPOINTS = {
		{"util", "api/orbit/util/default.asmx"}, {"download", "api/orbit/download/default.asmx"},
		{"wishlist", "api/orbit/wishlist/default.asmx"}, {"search", "api/orbit/search/standard.svc"},
		{"library", "api/orbit/library/default.asmx"}, {"commerce", "api/orbit/commerce/default.asmx"},
		{"stream", "api/orbit/stream/default.asmx"}, {"titledata", "api/orbit/titledata/standard.svc"},
		{"browse", "api/orbit/browse/standard.svc"}, {"uv_auth", "api/orbit/uv/default.asmx"}};
	/** The operations each URL path answers. */
	static final String[][] SERVICES = {
		{"/api/orbit/util/default.asmx", "getDeviceEnv setupDevice getEulaText getTermsOfService getPrivacyPolicy getLegalInfo acceptEula setAudioDefaultProperty"},
		{"/api/orbit/auth/default.asmx", "verifyAuthToken deactivateDevice checkParentPin toggleParentPin checkMaturePin togglePurchasePin"},
		{"/api/orbit/auth/user.asmx", "loginUserExt registerUser getParentalControl toggleParentPin checkParentPin forgotPassword"},
		{"/api/orbit/uv/default.asmx", "getLinkingAccount"},
		{"/api/orbit/browse/standard.svc", "getNavigation getBrowseList getBundleListing getBundleListingExt"},
		{"/api/orbit/titledata/standard.svc", "getFullSummary getFullSummaryPlural getFullSummaryForChromeCast"},
		{"/api/orbit/search/standard.svc", "searchTitleSetOptions searchTitle"},
		{"/api/orbit/library/default.asmx", "getPurchasedTitle getUserLibraryExtByOptions getLastLibraryUpdateTimeUTC getAvailMasterWheelOptions getAvailLibSlaveWheelOptionByMasterWheel"},
		{"/api/orbit/commerce/default.asmx", "getBillingInfo doPurchase checkIfTitleInLibrary calcOrderTax verifyCode applyGiftCode"},
		{"/api/orbit/wishlist/default.asmx", "checkTitleAvailableInWishList addItemToWishList removeItemFromWishList getWishlist checkUserWishListForItems removeAllItemsFromWishList"},
		{"/api/orbit/stream/default.asmx", "getStreamingAssetLocation loadLastStreamingAssetLocationForPass getBonusAssetLocation sendStopMessageForStream updateResumeTimeForPass"},
		{"/api/orbit/download/default.asmx", "pollForDownloads queueDownload sendDownloadStatusUpdate"},
		{"/pox/LicenseBusinessLogic.asmx", "Heartbeat StreamKeyServerAck CustomDataCheck LogError LogLicenseDelivery"}};

	/**
	 * One user's state, kept only in memory and lost on restart or reset. A null password lets any
	 * password sign in, and a null card makes billing and purchase answer that no card is on file.
	 * gift is in cents, the unit doPurchase charges in.
	 */
	static class Account {
		String name, password, card, pin = "1234", ratings = "";
		boolean requirePin, filterContent, eula;
		int gift;
		long updated = System.currentTimeMillis();
		LinkedHashSet<Integer> wishlist = new LinkedHashSet<Integer>();
		List<Pass> passes = new ArrayList<Pass>();
		/**
		 * The LinkedHashMap keeps queue order, so pollForDownloads lists entries in the order they
		 * were queued. The status slot holds a DownloadStatus ordinal.
		 */
		Map<Integer, int[]> downloads = new LinkedHashMap<Integer, int[]>(); // queue id -> {pass id, status}
	}

	/**
	 * One purchase of one title. bundle is the season's TitleID when the pass came with a season
	 * purchase, else 0. expires is in epoch millis, with 0 meaning never, and resume is in
	 * seconds.
	 */
	static class Pass {
		int id, bundle, resume;
		FullTitle title;
		Product product;
		long bought, expires;
	}

	/**
	 * Thrown out of call to turn the reply into a SOAP Fault with HTTP 500; code becomes the
	 * faultcode text exactly as given.
	 */
	static class Fault extends Exception {
		String code;
		Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * Folder holding catalog.txt and the captions_* files that handle serves.
	 */
	final File dir;
	final List<Genre> genres = new ArrayList<Genre>();
	/**
	 * A LinkedHashMap, so titles keep catalog order, which is the order browse and search return
	 * under the standard sort.
	 */
	final Map<Integer, FullTitle> titles = new LinkedHashMap<Integer, FullTitle>();
	/**
	 * parents maps a TitleID to its parent's ID, with 0 for a top-level title (a missing parent
	 * key parses to 0). numbers holds the season or episode number. Every title gets an entry in
	 * both, which the unboxing in showName, children and the constructor depends on.
	 */
	final Map<Integer, Integer> parents = new HashMap<Integer, Integer>(), numbers = new HashMap<Integer, Integer>();
	/**
	 * Genre IDs listed for each title, as given. inGenre also follows their parent genres.
	 */
	final Map<Integer, int[]> titleGenres = new HashMap<Integer, int[]>();
	/**
	 * Products by SkuID, with skuTitle below giving the TitleID each SKU sells; doPurchase and
	 * calcOrderTax look SKUs up here.
	 */
	final Map<Integer, Product> skus = new HashMap<Integer, Product>();
	final Map<Integer, Integer> skuTitle = new HashMap<Integer, Integer>();
	/**
	 * Maps a trailer bonus-asset ID to the media file name that the SMIL reply points at.
	 */
	final Map<Integer, String> trailers = new HashMap<Integer, String>();
	/**
	 * Legal and EULA texts by name. A missing name makes its getter return null, which writes an
	 * empty reply.
	 */
	final Map<String, String> texts = new HashMap<String, String>();
	/**
	 * Length in bytes of every generated media file; a media line in the catalog replaces it.
	 */
	int mediaSize = 262144;
	/**
	 * Fixed at start-up and sent as LastCacheLoadTimeUTC, so it changes only when the process
	 * restarts.
	 */
	final String cacheTime = time(System.currentTimeMillis());
	/**
	 * One PNG, built in the constructor and sent for every boxart path.
	 */
	byte[] boxart;

	/**
	 * accounts is keyed by the lower-cased, trimmed user name, and tokens maps each issued token
	 * to that same key.
	 */
	final Map<String, Account> accounts = new HashMap<String, Account>();
	/**
	 * tokenDevice records the device ID each token was issued for; deactivateDevice uses it to
	 * drop the account's other tokens on that device.
	 */
	final Map<String, String> tokens = new HashMap<String, String>(), tokenDevice = new HashMap<String, String>();
	/**
	 * Devices that accepted the EULA, whether signed in or not.
	 */
	final Set<String> eulaDevices = new HashSet<String>();
	/**
	 * Discount codes mapped to their amount in cents. A coupon can be used again and again, while
	 * a gift code is removed once applied.
	 */
	final Map<String, Integer> coupons = new HashMap<String, Integer>(), gifts = new HashMap<String, Integer>();
	/**
	 * config holds extra setupDevice values set by a test. failing maps an operation name to the
	 * faultcode that call throws for it.
	 */
	final Map<String, String> config = new HashMap<String, String>(), failing = new HashMap<String, String>();
	/**
	 * Open streams by StreamID, so a stop message can find the pass to save a resume time on.
	 */
	final Map<String, Pass> streams = new HashMap<String, Pass>();
	/**
	 * Counters shared by all accounts and never reset, so pass, queue and transaction IDs stay
	 * unique for the life of the process.
	 */
	int nextPass = 5001, nextQueue = 7001, nextTransaction = 1;

	public static void main(String[] args) throws Exception {
		WebService ws = new WebService(new File(args[0]));
		int http = args.length > 2 ? Integer.parseInt(args[2]) : 80;
		int https = args.length > 3 ? Integer.parseInt(args[3]) : 443;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(args[1]), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", https), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", http), 0);
		// Each server gets its own cached thread pool, so requests run in parallel and depend on
		// the synchronized blocks in handle and soap.
		for (HttpServer s : new HttpServer[] {tls, plain}) {
			s.createContext("/", ws);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("web service stand-in on 127.0.0.1:" + http + " and :" + https);
	}

	/**
	 * Catalog lines read kind|key=value|key=value, and blank lines or lines starting with # are
	 * skipped. For example, title|TitleID=12|Name=Alpha|parent=3|number=2 sets the FullTitle
	 * fields TitleID and Name through fill. parent and number match no field, so they go into
	 * parents and numbers instead.
	 */
	WebService(File dir) throws Exception {
		this.dir = dir;
		Map<Integer, List<Product>> offers = new HashMap<Integer, List<Product>>();
		for (String line : Files.readAllLines(new File(dir, "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#"))
				continue;
			String[] parts = line.split("\\|");
			Map<String, String> kv = new LinkedHashMap<String, String>();
			for (int i = 1; i < parts.length; i++) {
				// Every pair needs an '='. Without one, substring(0, -1) throws and start-up
				// fails. A key given twice keeps its last value.
				int eq = parts[i].indexOf('=');
				kv.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
			if (parts[0].equals("genre")) {
				genres.add(fill(new Genre(), kv));
			} else if (parts[0].equals("title")) {
				FullTitle t = fill(new FullTitle(), kv);
				// A repeated TitleID replaces the earlier title but keeps its first position in
				// the LinkedHashMap.
				titles.put(t.TitleID, t);
				parents.put(t.TitleID, toInt(kv.get("parent")));
				numbers.put(t.TitleID, toInt(kv.get("number")));
				titleGenres.put(t.TitleID, ints(kv.get("genres")));
				// The trailer key holds a bonus-asset ID. The file it plays comes from a separate
				// trailer line with the same id.
				if (kv.containsKey("trailer")) {
					BonusAsset b = new BonusAsset();
					b.BonusAssetID = toInt(kv.get("trailer"));
					b.BonusType = BonusAssetType.Trailer;
					b.Profile = FileProfile.STANDARD;
					t.BonusAssets = new BonusAsset[] {b};
				}
				List<ClosedCaption> ccs = new ArrayList<ClosedCaption>();
				// captions=en,fr gives two captions. No captions key gives an empty array, which
				// ownedMeta relies on when it reads its length.
				for (String lang : kv.getOrDefault("captions", "").split(",")) {
					if (lang.length() > 0)
						ccs.add(caption(lang));
				}
				t.AvailableClosedCaptions = ccs.toArray(new ClosedCaption[0]);
			} else if (parts[0].equals("product")) {
				Product p = fill(new Product(), kv);
				// A SkuType whose name starts with HD offers SD and HD assets for both stream and
				// download, four in all; any other SkuType offers the two SD ones.
				boolean hd = p.SkuType.name().startsWith("HD");
				p.AvailableAssets = hd ? new Asset[] {asset(FileProfile.STANDARD, AccessType.STREAM), asset(FileProfile.STANDARD, AccessType.DOWNLOAD),
						asset(FileProfile.HIGH_DEFINITION, AccessType.STREAM), asset(FileProfile.HIGH_DEFINITION, AccessType.DOWNLOAD)}
						: new Asset[] {asset(FileProfile.STANDARD, AccessType.STREAM), asset(FileProfile.STANDARD, AccessType.DOWNLOAD)};
				p.IsUV = "false";
				p.PromoText = "";
				p.ExpireDateUTC = "";
				int title = toInt(kv.get("title"));
				skus.put(p.SkuID, p);
				skuTitle.put(p.SkuID, title);
				// Products are grouped here and attached to titles only after the whole file is
				// read, so a product line may come before its title line.
				if (!offers.containsKey(title))
					offers.put(title, new ArrayList<Product>());
				offers.get(title).add(p);
			} else if (parts[0].equals("trailer")) {
				trailers.put(toInt(kv.get("id")), kv.get("file"));
			} else if (parts[0].equals("media")) {
				mediaSize = toInt(kv.get("size"));
			} else if (parts[0].equals("text")) {
				texts.put(kv.get("name"), kv.get("value"));
			}
		}
		// Second pass, run once every line is read, because the derived fields need the products
		// and the parent chain of all titles.
		for (FullTitle t : titles.values()) {
			List<Product> ps = offers.getOrDefault(t.TitleID, new ArrayList<Product>());
			t.AvailableProducts = ps.toArray(new Product[0]);
			for (Product p : ps) {
				if (p.PurchaseType == PurchaseTypeFilter.rent) {
					t.RentAvail = true;
					// Rent and buy prices show the lowest price of that kind, with 0 meaning not
					// set yet. For example, rentals at 3.99 then 2.99 give 2.99.
					t.RentPrice = t.RentPrice == 0 ? p.Price : Math.min(t.RentPrice, p.Price);
				} else {
					t.BuyAvail = true;
					t.BuyPrice = t.BuyPrice == 0 ? p.Price : Math.min(t.BuyPrice, p.Price);
				}
			}
			// fill always leaves MetaValues set, so the catalog's meta.* entries come first and
			// the derived ones below are appended after them.
			List<NameAndValue> meta = new ArrayList<NameAndValue>(Arrays.asList(t.MetaValues));
			int parent = parents.get(t.TitleID);
			t.IsBundle = t.TitleType == TitleClassification.TV_Show || t.TitleType == TitleClassification.TV_Season;
			t.IsInBundle = parent != 0;
			t.ParentBundleTitleID = parent;
			// Take episode 30 in season 20 of show 10: it gets SeasonTitleID 20 and ShowTitleID
			// 10, and SeasonName and EpisodeNumber are built from the numbers of 20 and 30. A
			// season takes its own parent as its show.
			if (t.TitleType == TitleClassification.TV_Season) {
				t.ShowTitleID = parent;
				meta.add(nv("SeasonName", "Season " + numbers.get(t.TitleID)));
			} else if (t.TitleType == TitleClassification.TV_Episode) {
				t.SeasonTitleID = parent;
				t.ShowTitleID = parents.get(parent);
				meta.add(nv("SeasonName", "Season " + numbers.get(parent)));
				meta.add(nv("EpisodeNumber", "Episode " + numbers.get(t.TitleID)));
			} else if (t.TitleType == TitleClassification.TV_Show) {
				t.ShowTitleID = t.TitleID;
			}
			if (t.TitleType != TitleClassification.Movie)
				meta.add(nv("ShowName", showName(t)));
			// hasHd reads AvailableProducts, so this line must stay after the products are
			// attached above.
			meta.add(nv("HD", String.valueOf(hasHd(t))));
			meta.add(nv("HasUV", "False"));
			t.MetaValues = meta.toArray(new NameAndValue[0]);
		}
		// A grey 154 by 231 image with a lighter panel inset 8 pixels on each side (138 = 154 -
		// 16, 215 = 231 - 16), encoded once.
		BufferedImage img = new BufferedImage(154, 231, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x55, 0x5b, 0x66));
		g.fillRect(0, 0, 154, 231);
		g.setColor(new Color(0x8a, 0x90, 0x9a));
		g.fillRect(8, 8, 138, 215);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		boxart = png.toByteArray();
	}

	// ---- HTTP

	public void handle(HttpExchange ex) {
		// Routes by path in this order. The SMIL test comes before the general /trailer/ media
		// branch, so a .smil request never reaches media. Any exception becomes a 500 with its
		// text; if headers were already sent, that second send also fails and is dropped.
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/test/")) {
				String answer;
				// Test calls change the same state as SOAP operations, so they take the same lock.
				synchronized (this) {
					answer = testCall(path.substring(6), query(ex));
				}
				// An unknown test name returns null and gets a 404.
				send(ex, answer == null ? 404 : 200, "text/plain", (answer == null ? "unknown test call" : answer).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/images/boxart/")) {
				send(ex, 200, "image/png", boxart);
			} else if (path.startsWith("/trailer/") && path.endsWith(".smil")) {
				// '/trailer/' is 9 characters and '.smil' is 5, so '/trailer/77.smil' gives 77. A
				// non-numeric ID parses to 0 and gets a 404 unless 0 is a trailer.
				String file = trailers.get(toInt(path.substring(9, path.length() - 5)));
				if (file == null)
					send(ex, 404, "text/plain", new byte[0]);
				else
					send(ex, 200, "application/smil+xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><smil><head><meta name=\"httpBase\" value=\"" + MEDIA
							+ "\"/></head><body><switch><video src=\"" + file + "\" system-bitrate=\"500000\"/></switch></body></smil>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/captions/")) {
				// Keeps the text after the last underscore, so '/captions/cc_en.xml' reads
				// captions_en.xml from the data folder, the same name caption() builds its URL
				// from.
				File f = new File(dir, "captions_" + path.substring(path.lastIndexOf('_') + 1));
				if (f.isFile())
					send(ex, 200, "application/xml", Files.readAllBytes(f.toPath()));
				else
					send(ex, 404, "text/plain", new byte[0]);
			} else if (path.startsWith("/media/") || path.startsWith("/trailer/")) {
				media(ex);
			} else if (path.equals("/pox/license")) {
				// Licence requests are always refused, in line with the licence operations in
				// call.
				send(ex, 403, "text/plain", "licence refused".getBytes());
			} else if (ex.getRequestMethod().equals("POST")) {
				soap(ex, path);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes());
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Headers must be set before sendResponseHeaders. A 0-byte body is announced as -1, which
	 * HttpExchange takes as no body, so writing the empty array after it does nothing.
	 */
	static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/**
	 * Media files are generated: mediaSize bytes, a minimal MP4 header (ftyp, then moov with an mvhd
	 * giving the title's run time, or a minute) followed by a fixed pattern. A whole file is sent in
	 * 16 KB pieces about 250 ms apart, like a slow network; a Range request for the rest of a file
	 * (a resumed download) is answered at once with 206.
	 */
	void media(HttpExchange ex) throws Exception {
		// The title ID is the last path segment up to its first underscore, so '/media/12_hd.mp4'
		// gives 12. A name that is no known title, such as a trailer file, gets a one-minute
		// duration.
		String name = ex.getRequestURI().getPath().replaceAll(".*/", "");
		FullTitle t = titles.get(toInt(name.replaceAll("_.*", "")));
		// RunTime 1:45 gives 105 minutes, which is 6,300,000 ms.
		long millis = t != null && runtime(t) > 0 ? runtime(t) * 60000L : 60000L;
		byte[] file = new byte[mediaSize];
		// Every byte is computed from its index, so each request gets the same file and a resumed
		// download matches what was already saved.
		for (int i = 0; i < file.length; i++)
			file[i] = (byte) (i * 31 + 7);
		byte[] head = new byte[132];
		System.arraycopy(new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 0, 0,
				0, 0, 0, 116, 'm', 'o', 'o', 'v', 0, 0, 0, 108, 'm', 'v', 'h', 'd'}, 0, head, 0, 32);
		// Writes two 32-bit big-endian values into the mvhd box, low byte last. A timescale of
		// 1000 makes the duration count in milliseconds.
		for (int i = 0; i < 4; i++) {
			head[47 - i] = (byte) (1000 >> (8 * i)); // mvhd timescale
			head[51 - i] = (byte) (millis >> (8 * i)); // mvhd duration
		}
		// If mediaSize is below the 132-byte header, only the first mediaSize bytes of the header
		// are kept.
		System.arraycopy(head, 0, file, 0, Math.min(head.length, file.length));
		int from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		// bytes=1000- starts at 1000, capped at mediaSize. A suffix range such as bytes=-500
		// parses to 0 and gets the whole file with 206. A value with no '-' makes substring throw,
		// and handle answers 500.
		if (range != null && range.startsWith("bytes="))
			from = Math.min(mediaSize, toInt(range.substring(6, range.indexOf('-'))));
		ex.getResponseHeaders().set("Content-Type", "video/mp4");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		// Set for any Range header, even one not starting with bytes=; such a range runs from 0.
		if (range != null)
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (mediaSize - 1) + "/" + mediaSize);
		// -1 tells HttpExchange that no body follows, which happens for a range starting at the
		// end.
		ex.sendResponseHeaders(range != null ? 206 : 200, mediaSize - from == 0 ? -1 : mediaSize - from);
		OutputStream os = ex.getResponseBody();
		try {
			// With the default 262144 bytes this sends 16 pieces with 15 pauses, about 3.75 s for
			// a whole file. Ranged replies skip the pauses.
			for (int at = from; at < mediaSize; at += 16384) {
				if (at > from && range == null)
					Thread.sleep(250);
				os.write(file, at, Math.min(16384, mediaSize - at));
				os.flush();
			}
		} catch (IOException stopped) {
			// the client stopped reading: a header reader, or a paused or deleted download
		} finally {
			// Closing in finally ends the reply even when the client left early.
			ex.close();
		}
	}

	/**
	 * Splits the raw query on &, decoding values but not keys. a=1&b gives a=1 and b as empty. A
	 * pair starting with '=' is dropped, and a repeated key keeps its last value.
	 */
	static Map<String, String> query(HttpExchange ex) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				else if (pair.length() > 0)
					q.put(pair, "");
			}
		}
		return q;
	}

	/**
	 * Parses namespace-aware, so Body and Header are found by local name whatever their prefix.
	 * The operation is the first element in Body. Each of its element children becomes a parameter
	 * holding its full text, so any nested structure flattens into one string.
	 */
	void soap(HttpExchange ex, String path) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
		Element env = doc.getDocumentElement();
		Element body = child(env, "Body");
		// With no Body, or an empty one, op stays empty; call rejects that as unknown, which gives
		// a Fault.
		Element opElement = body == null ? null : child(body, null);
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> header = new HashMap<String, String>();
		String op = opElement == null ? "" : opElement.getLocalName();
		String ns = opElement == null ? NS : opElement.getNamespaceURI();
		if (opElement != null) {
			for (Node n = opElement.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element)
					params.put(n.getLocalName(), n.getTextContent());
			}
		}
		Element head = child(env, "Header");
		// Header values come from leaf elements at any depth, so an AuthToken nested inside a
		// security element still arrives as AuthToken.
		if (head != null)
			leaves(head, header);
		String xml;
		int status = 200;
		try {
			Object result;
			// Same lock as the test calls, since call reads and changes accounts, tokens and
			// counters.
			synchronized (this) {
				result = call(path, op, params, header);
			}
			StringBuilder sb = new StringBuilder();
			// A null result, such as a missing legal text, writes nothing and leaves an empty
			// Response element.
			write(sb, op + "Result", result);
			Object code = result;
			try {
				// Used for the log line only: the ResponseCode if the result has one, else the
				// value itself. A null result throws here and is logged as null.
				code = result.getClass().getField("ResponseCode").get(result);
			} catch (Exception e) {
			}
			System.out.println(path + " " + op + " " + (code instanceof String ? "text" : code != null && code.getClass().isArray() ? Array.getLength(code) + " items" : code));
			// The reply reuses the namespace of the request's operation element.
			xml = "<" + op + "Response xmlns=\"" + (ns == null ? NS : ns) + "\">" + sb + "</" + op + "Response>";
		} catch (Fault fault) {
			System.out.println(path + " " + op + " fault " + fault.getMessage());
			status = 500;
			// Only the message is escaped; the fault code is inserted as given.
			xml = "<soap:Fault><faultcode>" + fault.code + "</faultcode><faultstring>" + esc(fault.getMessage()) + "</faultstring></soap:Fault>";
		}
		send(ex, status, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><soap:Body>" + xml
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * With localName null this returns the first element child of any name. Text and comment nodes
	 * are skipped.
	 */
	static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		}
		return null;
	}

	/**
	 * Works depth-first. Only elements with no element children are stored, with their text
	 * trimmed, and a later leaf of the same name replaces an earlier one.
	 */
	static void leaves(Element e, Map<String, String> out) {
		boolean leaf = true;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				leaf = false;
				leaves((Element) n, out);
			}
		}
		if (leaf)
			out.put(e.getLocalName(), e.getTextContent().trim());
	}

	// ---- reply writer: public fields of the api.DataTypes classes as child elements

	static void write(StringBuilder sb, String tag, Object v) throws Exception {
		// A null value writes no element at all. Arrays write one element per item, named after
		// the component type, so a Genre[] field Genres gives Genres wrapping Genre elements.
		// Objects write each public non-static field in the order Class.getFields returns, which
		// Java does not fix.
		if (v == null)
			return;
		Class<?> c = v.getClass();
		sb.append('<').append(tag).append('>');
		if (c.isArray()) {
			for (int i = 0; i < Array.getLength(v); i++)
				write(sb, c.getComponentType().getSimpleName(), Array.get(v, i));
		} else if (v instanceof Enum) {
			sb.append(((Enum<?>) v).name());
		} else if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character) {
			sb.append(esc(String.valueOf(v)));
		} else {
			for (Field f : c.getFields()) {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				Object fv = f.get(v);
				// A null array field is written as an empty element rather than left out.
				if (fv == null && f.getType().isArray())
					fv = Array.newInstance(f.getType().getComponentType(), 0);
				write(sb, f.getName(), fv);
			}
		}
		sb.append("</").append(tag).append('>');
	}

	static String esc(String s) {
		// & is replaced first so the entities added after it are not escaped again; a<b&c becomes
		// a&lt;b&amp;c. Quotes are left alone, which is enough for element text.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- data helpers

	/** Sets the public fields named by the keys; meta.X keys become MetaValues. */
	static <T> T fill(T o, Map<String, String> kv) {
		// Keys are matched to public fields by exact, case-sensitive name, and keys with no field,
		// such as parent or genres, are skipped. meta.RunTime=1:45 becomes a NameAndValue RunTime
		// with value 1:45.
		List<NameAndValue> meta = new ArrayList<NameAndValue>();
		for (Map.Entry<String, String> e : kv.entrySet()) {
			if (e.getKey().startsWith("meta.")) {
				meta.add(nv(e.getKey().substring(5), e.getValue()));
				continue;
			}
			try {
				Field f = o.getClass().getField(e.getKey());
				f.set(o, parse(f.getType(), e.getValue()));
			} catch (NoSuchFieldException ignored) {
			} catch (Exception ex) {
				// A value the field cannot take stops start-up, with the offending key=value in
				// the message.
				throw new RuntimeException(e.getKey() + "=" + e.getValue(), ex);
			}
		}
		try {
			// Replaces MetaValues even when there were no meta keys, leaving an empty array rather
			// than null.
			o.getClass().getField("MetaValues").set(o, meta.toArray(new NameAndValue[0]));
		} catch (Exception ignored) {
		}
		return o;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	static Object parse(Class<?> type, String s) {
		// int goes through toInt, so a bad number becomes 0. A boolean is true only for 'true' in
		// any case. An enum needs the exact constant name, or Enum.valueOf throws. Any other type
		// gets the string, which f.set rejects unless the field is a String.
		s = s.trim();
		if (type == int.class)
			return toInt(s);
		if (type == boolean.class)
			return Boolean.parseBoolean(s);
		if (type == double.class)
			return Double.parseDouble(s);
		if (type.isEnum())
			return Enum.valueOf((Class<Enum>) type, s);
		return s;
	}

	/** Copies the fields that both objects have with a compatible type. */
	static <T> T copy(Object from, T to) {
		// Field.set copies references, so arrays and objects are shared with the source; changing
		// one through a copy changes the catalog title too. Fields missing on the target, static
		// ones and ones whose type does not fit are skipped.
		for (Field f : from.getClass().getFields()) {
			try {
				Field t = to.getClass().getField(f.getName());
				if (!Modifier.isStatic(t.getModifiers()) && t.getType().isAssignableFrom(f.getType()))
					t.set(to, f.get(from));
			} catch (Exception ignored) {
			}
		}
		return to;
	}

	/**
	 * null, blank, decimal or out-of-range text all give 0. For example, ' 42 ' gives 42 and '4.5'
	 * gives 0.
	 */
	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Splits on every run of non-digits: 1:45 gives {1, 45}, '3, 7' gives {3, 7}, and -5 gives {5}
	 * because the sign is dropped. null, or text with no digits, gives an empty array.
	 */
	static int[] ints(String s) {
		List<Integer> l = new ArrayList<Integer>();
		if (s != null) {
			for (String p : s.split("[^0-9]+")) {
				if (p.length() > 0)
					l.add(toInt(p));
			}
		}
		int[] r = new int[l.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = l.get(i);
		return r;
	}

	/**
	 * Matches names ignoring case. null, blank or unknown text gives the fallback.
	 */
	static <E extends Enum<E>> E enumOf(Class<E> type, String s, E fallback) {
		for (E e : type.getEnumConstants()) {
			if (e.name().equalsIgnoreCase(s == null ? "" : s.trim()))
				return e;
		}
		return fallback;
	}

	static NameAndValue nv(String key, String value) {
		NameAndValue n = new NameAndValue();
		n.KeyName = key;
		n.KeyValue = value;
		return n;
	}

	/**
	 * UTC with milliseconds and no zone suffix, so 0 gives 1970-01-01T00:00:00.000. Each call
	 * makes its own formatter, so concurrent callers share none.
	 */
	static String time(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	static Asset asset(FileProfile profile, AccessType access) {
		Asset a = new Asset();
		a.File_FileProfile = profile;
		a.File_VideoFormat = VideoFormat.H264;
		a.File_AccessType = access;
		a.File_DRMProvider = DRMProvider.WIDEVINE;
		return a;
	}

	static ClosedCaption caption(String lang) {
		ClosedCaption c = new ClosedCaption();
		// Only en is spelt out; any other code is shown as is. The URL ends in cc_<lang>.xml,
		// which handle maps to captions_<lang>.xml.
		c.Language = lang.equals("en") ? "English" : lang;
		c.Profile = "SMPTE-TT";
		c.ClosedCaptionAssetLocation = "http://video.example/captions/cc_" + lang + ".xml";
		return c;
	}

	/**
	 * Sets the code and message and returns the same object, so a case can build, mark and return
	 * its reply in one expression. 0 means success throughout call.
	 */
	static <T extends StandardResponse> T code(T r, int code, String message) {
		r.ResponseCode = code;
		r.ResponseMessage = message;
		return r;
	}

	static <T extends ShortTitle> T code(T r, int code, String message) {
		r.ResponseCode = code;
		r.ResponseMessage = message;
		return r;
	}

	static boolean hd(Product p) {
		return p.SkuType.name().startsWith("HD");
	}

	static boolean hasHd(FullTitle t) {
		// Needs AvailableProducts set, which the constructor's second pass guarantees for every
		// catalog title.
		for (Product p : t.AvailableProducts)
			if (hd(p))
				return true;
		return false;
	}

	/**
	 * Follows parents up to a title whose parent is 0, so an episode gets its show's name. Every
	 * parent on the chain must itself be a catalog title, or the lookup unboxes null.
	 */
	String showName(FullTitle t) {
		int id = t.TitleID;
		while (parents.get(id) != 0)
			id = parents.get(id);
		return titles.get(id).Name;
	}

	/**
	 * Direct children only, ordered by their season or episode number.
	 */
	List<FullTitle> children(int id) {
		List<FullTitle> l = new ArrayList<FullTitle>();
		for (FullTitle t : titles.values())
			if (parents.get(t.TitleID) == id)
				l.add(t);
		l.sort(new Comparator<FullTitle>() {
			public int compare(FullTitle a, FullTitle b) {
				return numbers.get(a.TitleID) - numbers.get(b.TitleID);
			}
		});
		return l;
	}

	/**
	 * Walks each listed genre up its ParentId chain, so a title in genre 7 whose parent is 2
	 * counts as being in 2. parentGenre gives 0 for an unknown ID, which ends the walk.
	 */
	boolean inGenre(int titleId, int genre) {
		for (int g : titleGenres.get(titleId)) {
			for (int id = g; id != 0; id = parentGenre(id))
				if (id == genre)
					return true;
		}
		return false;
	}

	int parentGenre(int id) {
		for (Genre g : genres)
			if (g.ID == id)
				return g.ParentId;
		return 0;
	}

	/**
	 * Genres come out in catalog order, not in the order the title lists them.
	 */
	Genre[] genresOf(int titleId) {
		List<Genre> l = new ArrayList<Genre>();
		for (Genre g : genres)
			for (int id : titleGenres.get(titleId))
				if (g.ID == id)
					l.add(g);
		return l.toArray(new Genre[0]);
	}

	/** Sorts and pages items into a browse-list type: its Items array and paging fields. */
	static <T> T page(T list, List<? extends BrowseItem> items, Map<String, String> p, String sortKey, String pageKey, String sizeKey) {
		// atoz and ztoa compare names ignoring case. release puts higher TitleIDs first. standard
		// and any other sort keep the input order.
		final BrowseListSort sort = enumOf(BrowseListSort.class, p.get(sortKey), BrowseListSort.standard);
		List<BrowseItem> l = new ArrayList<BrowseItem>(items);
		if (sort == BrowseListSort.atoz || sort == BrowseListSort.ztoa || sort == BrowseListSort.release) {
			l.sort(new Comparator<BrowseItem>() {
				public int compare(BrowseItem a, BrowseItem b) {
					if (sort == BrowseListSort.release)
						return b.TitleID - a.TitleID;
					int c = a.Name.compareToIgnoreCase(b.Name);
					return sort == BrowseListSort.ztoa ? -c : c;
				}
			});
		}
		// Pages count from 1 and default to 25 items. For 60 items, size 25 and page 3: start is
		// 50, ten items are returned, and TotalPages is (60 + 24) / 25 = 3. A page past the end
		// clamps start to the list size and returns no items; the long arithmetic keeps page times
		// size from overflowing.
		int page = Math.max(1, toInt(p.get(pageKey)));
		int size = toInt(p.get(sizeKey));
		if (size <= 0)
			size = 25;
		long start = Math.min((long) (page - 1) * size, l.size());
		List<BrowseItem> slice = l.subList((int) start, (int) Math.min(l.size(), start + size));
		try {
			Field f = list.getClass().getField("Items");
			// The target list type must have every field set below, or this throws. Items is built
			// with the field's own component type so the array can be stored in it.
			f.set(list, slice.toArray((Object[]) Array.newInstance(f.getType().getComponentType(), 0)));
			list.getClass().getField("TotalItems").set(list, l.size());
			list.getClass().getField("TotalPages").set(list, Math.max(1, (int) ((l.size() + (long) size - 1) / size)));
			list.getClass().getField("PageNum").set(list, page);
			list.getClass().getField("ItemsPerPage").set(list, size);
			list.getClass().getField("Sort").set(list, sort);
			// The filters are read under either the browse keys or the library keys, so one method
			// serves both kinds of request.
			list.getClass().getField("PurchaseType").set(list,
					enumOf(PurchaseTypeFilter.class, p.getOrDefault("PurchaseType", p.get("purchaseTypeFilter")), PurchaseTypeFilter.any));
			list.getClass().getField("Profile").set(list, enumOf(ProfileFilter.class, p.getOrDefault("Profile", p.get("profileFilter")), ProfileFilter.none));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	boolean offered(FullTitle t, Map<String, String> p) {
		PurchaseTypeFilter type = enumOf(PurchaseTypeFilter.class, p.get("PurchaseType"), PurchaseTypeFilter.any);
		// rent needs a rental offer and buy a purchase offer. Only the exact value hd for Profile
		// asks for an HD product.
		if (type == PurchaseTypeFilter.rent && !t.RentAvail || type == PurchaseTypeFilter.buy && !t.BuyAvail)
			return false;
		return !"hd".equals(p.get("Profile")) || hasHd(t);
	}

	// ---- state helpers

	Account user(Map<String, String> h) {
		// The token comes from the AuthToken header. A missing or unknown token gives null, which
		// the operations treat as signed out.
		String name = tokens.get(h.getOrDefault("AuthToken", ""));
		return name == null ? null : accounts.get(name);
	}

	Account account(String name) {
		// Creates the account when the name is new, so sign-in and test calls need no separate
		// registration. The key is lower-cased, while the stored name keeps its case.
		String key = name.trim().toLowerCase();
		Account a = accounts.get(key);
		if (a == null) {
			a = new Account();
			a.name = name.trim();
			accounts.put(key, a);
		}
		return a;
	}

	Pass pass(Account a, int id) {
		for (Pass p : a.passes)
			if (p.id == id)
				return p;
		return null;
	}

	boolean expired(Pass p) {
		// A pass that never expires has expires 0; any other pass is expired once the current time
		// is past it.
		return p.expires != 0 && p.expires < System.currentTimeMillis();
	}

	FullTitlePurchased purchased(Pass p) {
		// Starts from a copy of the catalog title, then narrows AvailableProducts to the product
		// bought and adds the purchase fields. ExpirationMessage is blank for a purchase, Expired
		// for a lapsed rental, and otherwise Expires followed by the UTC time.
		FullTitlePurchased f = copy(p.title, new FullTitlePurchased());
		f.AvailableProducts = new Product[] {p.product};
		f.PassID = p.id;
		f.UVMediaProfile = hd(p.product) ? enumMediaProfile.hdMediaProfile : enumMediaProfile.sdMediaProfile;
		f.DatePurchased = time(p.bought);
		f.DateExpired = p.expires == 0 ? "" : time(p.expires);
		f.ExpirationMessage = p.expires == 0 ? "" : expired(p) ? "Expired" : "Expires " + f.DateExpired;
		f.StreamStartTimeSeconds = p.resume;
		f.IsPassUV = "false";
		f.StreamPlayStatus = StreamStatus.stopped;
		f.WatchStatus = expired(p) ? WatchStatus.ExpiredRental : WatchStatus.WatchNow;
		f.MetaValues = ownedMeta(p);
		f.isOwned = true;
		return code(f, 0, "");
	}

	/**
	 * MetaValues of an owned title: the app reads the first nine by position (db/LibraryCacheNew,
	 * rnow/MediaManager), then come the title's own, read by name.
	 */
	NameAndValue[] ownedMeta(Pass p) {
		FullTitle t = p.title;
		boolean episode = t.TitleType == TitleClassification.TV_Episode;
		// Licence counts are fixed at 3 in total and 0 used. Show name and season and episode
		// numbers are filled for episodes. A movie gets a blank show name and 0s, and a season
		// gets its show's name with 0s.
		List<NameAndValue> m = new ArrayList<NameAndValue>(Arrays.asList(nv("TotalLicenses", "3"), nv("LicensesUsed", "0"),
				nv("LicensesRemaining", "3"), nv("LicensesDelivered", "0"), nv("HasClosedCaption", String.valueOf(t.AvailableClosedCaptions.length > 0)),
				nv("PurchaseType", p.product.PurchaseType.name()), nv("TVShowName", t.TitleType == TitleClassification.Movie ? "" : showName(t)),
				nv("SeasonNo", String.valueOf(episode ? numbers.get(t.SeasonTitleID) : 0)), nv("EpisodeNo", String.valueOf(episode ? numbers.get(t.TitleID) : 0))));
		m.addAll(Arrays.asList(t.MetaValues));
		return m.toArray(new NameAndValue[0]);
	}

	LibraryBrowseItem libraryItem(Pass p) {
		LibraryBrowseItem li = copy(p.title, new LibraryBrowseItem());
		FullTitle t = p.title;
		li.Runtime = runtime(t);
		li.Genres = genresOf(t.TitleID);
		li.TitleClassification = t.TitleType;
		li.TVShowName = t.TitleType == TitleClassification.Movie ? "" : showName(t);
		if (t.TitleType == TitleClassification.TV_Episode) {
			li.SeasonNumber = numbers.get(t.SeasonTitleID);
			li.EpisodeNumber = numbers.get(t.TitleID);
		}
		li.HasHD = hasHd(t);
		SkuUnit s = new SkuUnit();
		s.SkuID = p.product.SkuID;
		s.Price = p.product.Price;
		s.PurchaseType = p.product.PurchaseType;
		s.IsHD = hd(p.product);
		li.SKUs = new SkuUnit[] {s};
		li.SkuType = p.product.SkuType.name();
		li.PurchaseDate = time(p.bought);
		li.WatchStatus = expired(p) ? WatchStatus.ExpiredRental : WatchStatus.WatchNow;
		li.PurchaseType = p.product.PurchaseType;
		li.PassID = p.id;
		// Whole minutes left, rounded down, so 90.5 minutes left gives 90. A lapsed rental gives
		// 0, and so does a purchase with no expiry.
		li.MinutesToExpire = p.expires == 0 ? 0 : (int) Math.max(0, (p.expires - System.currentTimeMillis()) / 60000);
		li.PurchasedSkuID = p.product.SkuID;
		li.IsHD = hd(p.product);
		li.MetaValues = ownedMeta(p);
		return li;
	}

	static int runtime(FullTitle t) {
		for (NameAndValue n : t.MetaValues) {
			if (n.KeyName.equals("RunTime")) {
				int[] v = ints(n.KeyValue);
				// 1:45 gives 105 and 95 gives 95. A missing or digit-free RunTime gives 0, which
				// media turns into one minute.
				return v.length > 1 ? v[0] * 60 + v[1] : v.length == 1 ? v[0] : 0;
			}
		}
		return 0;
	}

	/**
	 * Answers both stream operations. It returns code 31 without an account and 21 for an unknown
	 * or lapsed pass. HD is used only when the product bought is HD and the request asks for
	 * HIGH_DEFINITION. AssetID is TitleID*10 + 2 for HD or + 1 for SD, so title 12 gives 122 or
	 * 121; contentItem uses the SD form.
	 */
	GetStreamingAssetLocationResponse stream(Account a, Map<String, String> p, boolean resume) {
		GetStreamingAssetLocationResponse r = new GetStreamingAssetLocationResponse();
		if (a == null)
			return code(r, 31, "AuthToken not available");
		Pass pass = pass(a, toInt(p.get("PassID")));
		if (pass == null)
			return code(r, 21, "Invalid pass id");
		if (expired(pass))
			return code(r, 21, "The rental has expired");
		boolean hd = hd(pass.product) && "HIGH_DEFINITION".equals(p.get("FileProfile"));
		r.StreamingAssetLocation = MEDIA + pass.title.TitleID + (hd ? "_hd.mp4" : "_sd.mp4");
		r.AssetID = pass.title.TitleID * 10 + (hd ? 2 : 1);
		r.StreamID = UUID.randomUUID().toString();
		// A resumed stream starts at the saved second, even if that is 0, but reports resumeplay
		// only when a time was saved.
		r.Status = resume && pass.resume > 0 ? StreamStatus.resumeplay : StreamStatus.play;
		r.HeartbeatPollInSeconds = 60;
		r.HeartbeatURL = LICENSE_URL;
		r.StartTimeSeconds = resume ? pass.resume : 0;
		r.AvailableClosedCaptions = pass.title.AvailableClosedCaptions;
		r.DRMServerURL = DRM_URL;
		r.DRMACKServerURL = LICENSE_URL;
		r.CustomData = "PassID=" + pass.id + "&StreamID=" + r.StreamID;
		// The StreamID is kept until sendStopMessageForStream or a full reset, so the stop can
		// save the resume time without an AuthToken.
		streams.put(r.StreamID, pass);
		return code(r, 0, "");
	}

	ContentItem contentItem(Account a, int queueId, Pass p) {
		// Built from purchased() so a queued item carries the same purchase fields as the library
		// view. Downloads are always the SD file. FriendlyFileName is BoxartPrefix plus the pass
		// ID, so prefix abc and pass 5001 give abc5001.mp4.
		ContentItem c = copy(purchased(p), new ContentItem());
		c.DownloadQueueID = queueId;
		FileDownloadInfo f = new FileDownloadInfo();
		f.AssetID = p.title.TitleID * 10 + 1;
		f.FriendlyFileName = p.title.BoxartPrefix + p.id + ".mp4";
		f.LicenseURL = DRM_URL;
		f.RevocationURL = DRM_URL;
		f.LicenseAcknowledgeURL = LICENSE_URL;
		f.DownloadURL = MEDIA + p.title.TitleID + "_sd.mp4";
		f.CustomData = "PassID=" + p.id + "&DownloadQueueID=" + queueId;
		f.FileProperties = asset(FileProfile.STANDARD, AccessType.DOWNLOAD);
		f.CDNID = 1;
		f.Bitrate = "1500";
		c.PrimaryFile = f;
		return c;
	}

	// ---- the operations

	Object call(String path, String op, Map<String, String> p, Map<String, String> h) throws Fault {
		// The path must be one listed in SERVICES, ignoring case, and op must be a whole word of
		// that entry's list. The padding spaces stop a name that only appears inside another, such
		// as Pin in checkParentPin, from matching.
		boolean known = false;
		for (String[] s : SERVICES)
			known |= s[0].equalsIgnoreCase(path) && (" " + s[1] + " ").contains(" " + op + " ");
		if (!known)
			throw new Fault("soap:Client", "Server did not recognize the operation " + op + " at " + path);
		// A fault set by /test/fail for this operation is thrown before any state is read or
		// changed.
		if (failing.containsKey(op))
			throw new Fault(failing.get(op), "The service failed on " + op);
		Account a = user(h);
		String device = h.getOrDefault("DestinationUniqueID", "");
		// Accepts TitleID or TitleId. With neither, ID 0 gives null unless the catalog has a title
		// 0.
		FullTitle title = titles.get(toInt(p.getOrDefault("TitleID", p.getOrDefault("TitleId", ""))));
		switch (op) {
		case "getDeviceEnv": {
			EnviroSelection e = new EnviroSelection();
			e.DefaultKey = KEY;
			e.EndPoints = new NameAndValue[ENDPOINTS.length];
			for (int i = 0; i < ENDPOINTS.length; i++)
				e.EndPoints[i] = nv(ENDPOINTS[i][0], ENDPOINTS[i][1]);
			return code(e, 0, "");
		}
		case "setupDevice": {
			// Defaults go in first, then the test config, which replaces any default of the same
			// name; the LinkedHashMap keeps this order in ConfigValues.
			Map<String, String> values = new LinkedHashMap<String, String>();
			values.put("LastCacheLoadTimeUTC", cacheTime);
			values.put("UVEnabled", "false");
			values.put("SystemOffline", "false");
			values.put("SystemUnavailableMessage", "");
			values.put("CountryID", "1");
			values.put("AuthTokenActive", String.valueOf(a != null));
			values.put("ParentPinEnabled", String.valueOf(a != null && a.requirePin));
			// The EULA is hidden once the signed-in account or this device has accepted it. &&
			// binds before ||, so this reads as (a != null && a.eula) or the device accepted.
			values.put("DisplayEula", String.valueOf(!(a != null && a.eula || eulaDevices.contains(device))));
			values.putAll(config);
			Session s = new Session();
			s.SessionID = UUID.randomUUID().toString();
			s.ConfigValues = new NameAndValue[values.size()];
			int i = 0;
			for (Map.Entry<String, String> e : values.entrySet())
				s.ConfigValues[i++] = nv(e.getKey(), e.getValue());
			return code(s, 0, "");
		}
		case "getEulaText":
			return texts.get("eula");
		case "getTermsOfService":
			return texts.get("terms");
		case "getPrivacyPolicy":
			return texts.get("privacy");
		case "getLegalInfo":
			return texts.get("legal");
		case "acceptEula":
			if (a != null)
				a.eula = true;
			// Records the device even when signed out. A missing DestinationUniqueID header counts
			// as the empty ID, which all such callers share.
			eulaDevices.add(device);
			return code(new StandardResponse(), 0, "");
		case "setAudioDefaultProperty":
		case "LogError":
		case "LogLicenseDelivery":
			return code(new StandardResponse(), 0, "");
		case "verifyAuthToken":
			// Written as a bare true or false Result.
			return a != null;
		case "deactivateDevice": {
			if (a == null)
				return code(new StandardResponse(), 31, "AuthToken not available");
			String token = h.get("AuthToken");
			for (Iterator<Map.Entry<String, String>> it = tokens.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> e = it.next();
				// Drops the caller's token and every other token of this account issued for the
				// same device ID. Tokens on other devices stay valid.
				if (e.getKey().equals(token) || e.getValue().equalsIgnoreCase(a.name) && device.equals(tokenDevice.get(e.getKey())))
					it.remove();
			}
			return code(new StandardResponse(), 0, "The device was deactivated");
		}
		case "checkParentPin":
			// Compares with the account's PIN, which is 1234 until a test changes it. Signed out
			// always gives false.
			return a != null && a.pin.equals(p.get("PinCode"));
		case "toggleParentPin":
			if (a != null)
				a.requirePin = Boolean.parseBoolean(p.get("Setting"));
			return a != null;
		case "checkMaturePin":
			// Always false, whatever the PIN.
			return false;
		case "togglePurchasePin":
			return a != null;
		case "loginUserExt":
		case "registerUser": {
			// Reads Username or UserName. Blank names or passwords, or the literal text null, get
			// code 2.
			String name = p.getOrDefault("Username", p.getOrDefault("UserName", "")).trim();
			String password = p.getOrDefault("Password", "");
			AuthToken t = new AuthToken();
			if (name.length() == 0 || name.equals("null") || password.length() == 0 || password.equals("null"))
				return code(t, 2, "Invalid user name or password");
			Account existing = accounts.get(name.toLowerCase());
			// registerUser fails with 50 on a taken name. loginUserExt accepts any password for a
			// new name or for an account with no password set, creating the account through
			// account(). A password that is set must match exactly.
			if (op.equals("registerUser") && existing != null)
				return code(t, 50, "Username already exists");
			if (existing != null && existing.password != null && !existing.password.equals(password))
				return code(t, 2, "Invalid user name or password");
			Account acc = account(name);
			// Every sign-in issues a new 32-hex-digit token, the UUID without dashes, and earlier
			// tokens stay valid.
			t.AuthToken = UUID.randomUUID().toString().replace("-", "");
			tokens.put(t.AuthToken, acc.name.toLowerCase());
			tokenDevice.put(t.AuthToken, device);
			// A name without @ gets a fixed domain appended to form the address.
			t.EmailAddress = name.contains("@") ? name : name + "@example.com";
			t.DeviceFriendlyName = p.get("ClientName");
			t.ParentPinEnabled = acc.requirePin;
			t.ParentalControlsConfigured = acc.filterContent;
			return code(t, 0, "");
		}
		case "getParentalControl": {
			ParentalControlResponse r = new ParentalControlResponse();
			if (a == null)
				return code(r, 31, "AuthToken not available");
			r.FilterContent = a.filterContent;
			r.RatingsList = a.ratings;
			r.PIN = a.pin;
			r.RequirePin = a.requirePin;
			return code(r, 0, "");
		}
		case "forgotPassword":
			// Only checks that Email is not blank; nothing is sent.
			if (p.getOrDefault("Email", "").trim().length() == 0)
				return code(new StandardResponse(), 54, "Account input is not valid");
			return code(new StandardResponse(), 0, "Instructions to reset the password were sent to " + p.get("Email"));
		case "getLinkingAccount":
			// Always 120, so account linking is reported as off.
			return code(new UVLinkingResponse(), 120, "Account linking is not enabled");
		case "getNavigation": {
			GenreList g = new GenreList();
			g.Genres = genres.toArray(new Genre[0]);
			return code(g, 0, "");
		}
		case "getBrowseList": {
			int genre = toInt(p.get("GenreID"));
			List<FullTitle> l = new ArrayList<FullTitle>();
			for (FullTitle t : titles.values()) {
				// Only movies and shows are listed; seasons and episodes are reached through the
				// bundle listings. GenreID 0 means all genres, and a parent genre includes its
				// sub-genres.
				if ((t.TitleType == TitleClassification.Movie || t.TitleType == TitleClassification.TV_Show)
						&& (genre == 0 || inGenre(t.TitleID, genre)) && offered(t, p))
					l.add(t);
			}
			BrowseList b = page(new BrowseList(), l, p, "Sort", "PageNum", "ItemsPerPage");
			b.GenreID = genre;
			return code(b, 0, "");
		}
		case "searchTitleSetOptions":
		case "searchTitle": {
			// The query is lower-cased and matched as a substring. An empty query matches nothing.
			String q = p.getOrDefault("Query", "").trim().toLowerCase();
			SearchWheelOptions by = enumOf(SearchWheelOptions.class, p.get("SearchOption"), SearchWheelOptions.Title);
			List<FullTitle> l = new ArrayList<FullTitle>();
			for (FullTitle t : titles.values()) {
				// SearchOption picks the text to search: actors, directors or writers, name plus
				// synopsis for Keyword, or the name for any other option.
				String field = by == SearchWheelOptions.Actor ? t.Actors : by == SearchWheelOptions.Director ? t.Directors
						: by == SearchWheelOptions.Writer ? t.Writers : by == SearchWheelOptions.Keyword ? t.Name + " " + t.Synopsys : t.Name;
				if ((t.TitleType == TitleClassification.Movie || t.TitleType == TitleClassification.TV_Show) && q.length() > 0
						&& field != null && field.toLowerCase().contains(q) && offered(t, p))
					l.add(t);
			}
			return code(page(new BrowseList(), l, p, "Sort", "PageNum", "ItemsPerPage"), 0, "");
		}
		case "getBundleListing": {
			BundleList b = new BundleList();
			if (title == null)
				return code(b, 20, "Title id not found");
			b.BundleTitleID = title.TitleID;
			b.Name = title.Name;
			List<BundleItem> items = new ArrayList<BundleItem>();
			// children() lists a show's seasons or a season's episodes, sorted by number.
			for (FullTitle t : children(title.TitleID)) {
				BundleItem i = copy(t, new BundleItem());
				i.ItemNumber = numbers.get(t.TitleID);
				items.add(i);
			}
			b.BundleItems = items.toArray(new BundleItem[0]);
			return code(b, 0, "");
		}
		case "getBundleListingExt": {
			BundleListingExtResponse b = new BundleListingExtResponse();
			if (title == null)
				return code(b, 20, "Title id not found");
			b.BundleTitleID = title.TitleID;
			b.Name = title.Name;
			List<BundleItemExt> items = new ArrayList<BundleItemExt>();
			for (FullTitle t : children(title.TitleID)) {
				BundleItemExt i = copy(t, new BundleItemExt());
				i.ItemNumber = numbers.get(t.TitleID);
				i.Runtime = runtime(t);
				i.HasHD = hasHd(t);
				items.add(i);
			}
			b.BundleItems = items.toArray(new BundleItemExt[0]);
			return code(b, 0, "");
		}
		case "getFullSummary":
		case "getFullSummaryForChromeCast":
			// Returns the catalog object itself, not a copy.
			return title != null ? title : code(new FullTitle(), 20, "Title id not found");
		case "getFullSummaryPlural": {
			List<FullTitle> l = new ArrayList<FullTitle>();
			// IDs may be separated by any non-digits. Unknown IDs are skipped, and the rest keep
			// the requested order, duplicates included.
			for (int id : ints(p.get("TitleIDs")))
				if (titles.containsKey(id))
					l.add(titles.get(id));
			return l.toArray(new FullTitle[0]);
		}
		case "getPurchasedTitle": {
			if (a == null)
				return code(new FullTitlePurchased(), 31, "AuthToken not available");
			Pass pass = pass(a, toInt(p.get("PassID")));
			return pass != null ? purchased(pass) : code(new FullTitlePurchased(), 21, "Invalid pass id");
		}
		case "getUserLibraryExtByOptions": {
			UserLibraryListExt r = new UserLibraryListExt();
			if (a == null)
				return code(r, 31, "AuthToken not available");
			// titleTypeFilter Movie keeps movies only, TV_Show keeps everything else, and any
			// other value keeps all. The purchase type filter applies to every pass.
			String types = p.getOrDefault("titleTypeFilter", "All");
			PurchaseTypeFilter buy = enumOf(PurchaseTypeFilter.class, p.get("purchaseTypeFilter"), PurchaseTypeFilter.any);
			List<LibraryBrowseItem> items = new ArrayList<LibraryBrowseItem>();
			List<LibraryBundleItem> bundles = new ArrayList<LibraryBundleItem>();
			for (Pass pass : a.passes) {
				boolean movie = pass.title.TitleType == TitleClassification.Movie;
				if (types.equals("Movie") && !movie || types.equals("TV_Show") && movie
						|| buy != PurchaseTypeFilter.any && buy != pass.product.PurchaseType)
					continue;
				// A season pass becomes a PurchasedBundles entry holding the episode passes
				// granted with it, each marked with the season's SkuID. Those episode passes are
				// not bundles themselves, so they also appear among the items.
				if (pass.title.IsBundle) {
					LibraryBundleItem b = copy(pass.title, new LibraryBundleItem());
					b.TitleType = pass.title.TitleType;
					b.SkuID = pass.product.SkuID;
					List<LibraryBundleItem> inner = new ArrayList<LibraryBundleItem>();
					for (Pass e : a.passes) {
						if (e.bundle == pass.title.TitleID) {
							LibraryBundleItem i = copy(e.title, new LibraryBundleItem());
							i.TitleType = e.title.TitleType;
							i.ItemNumber = numbers.get(e.title.TitleID);
							i.PassID = e.id;
							i.SkuID = pass.product.SkuID;
							inner.add(i);
						}
					}
					b.BundleItems = inner.toArray(new LibraryBundleItem[0]);
					bundles.add(b);
				} else {
					items.add(libraryItem(pass));
				}
			}
			// Items are paged using the library's lower-case keys; PurchasedBundles is never
			// paged.
			page(r, items, p, "sortOption", "pageNumber", "itemsPerPage");
			r.PurchasedBundles = bundles.toArray(new LibraryBundleItem[0]);
			return code(r, 0, "");
		}
		case "getLastLibraryUpdateTimeUTC":
			// Empty when signed out; otherwise the time of the last grant, or of account creation
			// if nothing was granted.
			return a == null ? "" : time(a.updated);
		case "getAvailMasterWheelOptions": {
			UserLibraryMasterWheelOptions r = new UserLibraryMasterWheelOptions();
			// the options that the app names; it adds All itself
			r.MasterWheelOptionList = new LibMasterWheelOptions[] { LibMasterWheelOptions.Movies, LibMasterWheelOptions.Movie_Rentals,
					LibMasterWheelOptions.HD_Movies, LibMasterWheelOptions.TV_Shows, LibMasterWheelOptions.HD_TV_Shows };
			r.IsUVSynchronized = true;
			// The options are sent even when signed out, with code 31.
			return code(r, a == null ? 31 : 0, a == null ? "AuthToken not available" : "");
		}
		case "getAvailLibSlaveWheelOptionByMasterWheel": {
			UserLibraryGenresAndSlaveWheelOptions r = new UserLibraryGenresAndSlaveWheelOptions();
			if (a == null)
				return code(r, 31, "AuthToken not available");
			// Genres of every owned title, one per ID, in the order first met.
			Map<Integer, Genre> owned = new LinkedHashMap<Integer, Genre>();
			for (Pass pass : a.passes)
				for (Genre g : genresOf(pass.title.TitleID))
					owned.put(g.ID, g);
			r.GenreList = owned.values().toArray(new Genre[0]);
			r.SlaveWheelOptionList = LibSlaveWheelOptions.values();
			return code(r, 0, "");
		}
		case "getBillingInfo": {
			UserBillingInfo b = new UserBillingInfo();
			// Billing uses code 1 for no account and 2 for no card. The gift balance is filled in
			// before the card check, so it is sent either way.
			if (a == null)
				return code(b, 1, "AuthToken not available");
			b.GiftCertificateBalance = a.gift;
			if (a.card == null)
				return code(b, 2, "No credit card on file");
			b.CCLast4 = a.card;
			return code(b, 0, "");
		}
		case "doPurchase": {
			Transaction t = new Transaction();
			// Checks run in this order: account (2), SKU (1), coupon (35), card (11). The first
			// failure returns before anything is charged.
			if (a == null)
				return code(t, 2, "Invalid user id");
			Product product = skus.get(toInt(p.get("SKUID")));
			if (product == null)
				return code(t, 1, "Invalid SKU or purchase option id");
			String coupon = p.getOrDefault("CouponCode", "").trim();
			int discount = 0;
			if (coupon.length() > 0 && !coupon.equals("null")) {
				if (!coupons.containsKey(coupon))
					return code(t, 35, "Discount code not found or invalid");
				discount = coupons.get(coupon);
			}
			if (a.card == null)
				return code(t, 11, "User credit card not on file");
			// Works in cents: Price 3.99 gives 399, and a 500 coupon takes it to 0, never below.
			// The gift balance pays as much as it can, so a balance of 250 against 399 drops to 0.
			// A card is still required even when the gift covers everything.
			int price = Math.max(0, (int) Math.round(product.Price * 100) - discount);
			a.gift -= Math.min(a.gift, price);
			// Buying a season also grants a pass for each of its episodes, marked with the
			// season's ID and using the season's product, so a rented season's episodes expire
			// with it. The PassID returned is the season's own.
			FullTitle bought = titles.get(skuTitle.get(product.SkuID));
			Pass pass = grant(a, bought, product, 0);
			if (bought.TitleType == TitleClassification.TV_Season) {
				for (FullTitle e : children(bought.TitleID))
					grant(a, e, product, bought.TitleID);
			}
			t.PassID = pass.id;
			// Transaction numbers run T1, T2 and so on across all accounts.
			t.TransactionAuthNum = "T" + (nextTransaction++);
			return code(t, 0, "");
		}
		// Matches by object identity, which works because passes keep the catalog title objects.
		// Lapsed rentals do not count.
		case "checkIfTitleInLibrary":
			if (a != null && title != null)
				for (Pass pass : a.passes)
					if (pass.title == title && !expired(pass))
						return true;
			return false;
		case "calcOrderTax": {
			CalcOrderTaxResponse r = new CalcOrderTaxResponse();
			Product product = skus.get(toInt(p.get("SKUID")));
			if (product == null)
				return code(r, 1, "Invalid SKU or purchase option id");
			// the coupon is the client's to take off (it shows it as its own row)
			r.SubTotal = Math.round(product.Price * 100);
			// No tax is added; both values are the price in cents.
			r.TotalPrice = r.SubTotal;
			return code(r, 0, "");
		}
		case "verifyCode":
		case "applyGiftCode": {
			DiscountCode d = new DiscountCode();
			String c = p.getOrDefault("Code", "").trim();
			if (a == null)
				return code(d, 31, "AuthToken not available");
			// A code found in both maps is treated as a coupon. verifyCode shows the gift balance
			// as it would be after applying, without changing it, so a balance of 250 and a 1000
			// code show 1250. applyGiftCode adds the amount and removes the code, so a second use
			// gets 35.
			if (coupons.containsKey(c)) {
				d.DiscountType = DiscountCodeType.Coupon;
				d.DiscountAmount = coupons.get(c);
				d.DiscountText = "Coupon " + c;
			} else if (gifts.containsKey(c)) {
				d.DiscountType = DiscountCodeType.GiftCertificate;
				d.GiftCertificateBalance = a.gift + gifts.get(c);
				d.DiscountText = "Gift certificate " + c;
				if (op.equals("applyGiftCode")) {
					a.gift += gifts.remove(c);
				}
			} else {
				d.DiscountType = DiscountCodeType.Not_Present;
				return code(d, 35, "Discount code not found or invalid");
			}
			return code(d, 0, "");
		}
		case "checkTitleAvailableInWishList":
			if (a == null)
				return code(new StandardResponse(), 31, "AuthToken not available");
			// Code 1 when the title is missing or not on the wishlist.
			return title != null && a.wishlist.contains(title.TitleID) ? code(new StandardResponse(), 0, "")
					: code(new StandardResponse(), 1, "Title is not in the wishlist");
		case "addItemToWishList":
			if (a == null)
				return code(new StandardResponse(), 31, "AuthToken not available");
			if (title == null)
				return code(new StandardResponse(), 20, "Title id not found");
			// The set ignores a title that is already listed and keeps the order titles were
			// added.
			a.wishlist.add(title.TitleID);
			return code(new StandardResponse(), 0, "");
		case "removeItemFromWishList":
			if (a == null)
				return code(new StandardResponse(), 31, "AuthToken not available");
			// Uses the raw TitleID, so a title no longer in the catalog can still be removed.
			a.wishlist.remove(toInt(p.get("TitleID")));
			return code(new StandardResponse(), 0, "");
		case "removeAllItemsFromWishList":
			if (a == null)
				return code(new StandardResponse(), 31, "AuthToken not available");
			a.wishlist.clear();
			return code(new StandardResponse(), 0, "");
		case "checkUserWishListForItems":
			// True when the signed-in account has any title on its wishlist.
			return a != null && !a.wishlist.isEmpty();
		case "getWishlist": {
			BrowseList b = new BrowseList();
			if (a == null)
				return code(b, 31, "AuthToken not available");
			String filter = p.getOrDefault("TitleTypeFilter", "All");
			List<FullTitle> l = new ArrayList<FullTitle>();
			for (int id : a.wishlist) {
				// Only catalog titles are ever added to a wishlist, so this lookup always finds
				// one.
				boolean movie = titles.get(id).TitleType == TitleClassification.Movie;
				// Movie or movies keeps movies, TV_Show or tv keeps the rest, and anything else
				// keeps all. The list is sent as one page in the order added, because ItemsPerPage
				// is the count (at least 1) and no sort key is passed.
				if (!(filter.equalsIgnoreCase("Movie") || filter.equals("movies")) || movie)
					if (!(filter.equalsIgnoreCase("TV_Show") || filter.equals("tv")) || !movie)
						l.add(titles.get(id));
			}
			Map<String, String> all = new HashMap<String, String>();
			all.put("ItemsPerPage", String.valueOf(Math.max(1, l.size())));
			return code(page(b, l, all, "Sort", "PageNum", "ItemsPerPage"), 0, "");
		}
		case "getStreamingAssetLocation":
			return stream(a, p, false);
		case "loadLastStreamingAssetLocationForPass":
			return stream(a, p, true);
		case "getBonusAssetLocation": {
			GetStreamingAssetLocationResponse r = new GetStreamingAssetLocationResponse();
			// Needs no sign-in. The URL points at the SMIL document that handle builds for this
			// trailer.
			int id = toInt(p.get("BonusAssetID"));
			if (!trailers.containsKey(id))
				return code(r, 20, "Bonus asset not found");
			r.StreamingAssetLocation = "http://video.example/trailer/" + id + ".smil";
			r.AssetID = id;
			r.StreamID = UUID.randomUUID().toString();
			r.Status = StreamStatus.play;
			return code(r, 0, "");
		}
		case "sendStopMessageForStream": {
			// Looked up by StreamID alone. A stream is closed only once, so a repeated or unknown
			// stop gets 21. The stop second becomes the pass's resume time.
			Pass pass = streams.remove(p.getOrDefault("StreamID", ""));
			if (pass == null)
				return code(new StandardResponse(), 21, "Unknown stream");
			pass.resume = toInt(p.get("StopTimeSeconds"));
			return code(new StandardResponse(), 0, "");
		}
		case "updateResumeTimeForPass": {
			// Sets the resume second directly on a pass of the signed-in account. Signed out or an
			// unknown pass gives 21.
			Pass pass = a == null ? null : pass(a, toInt(p.get("PassID")));
			if (pass == null)
				return code(new StandardResponse(), 21, "Invalid pass id");
			pass.resume = toInt(p.get("ResumeTimeInSeconds"));
			return code(new StandardResponse(), 0, "");
		}
		case "pollForDownloads": {
			ContentItemCollection c = new ContentItemCollection();
			if (a == null)
				return code(c, 31, "AuthToken not available");
			List<ContentItem> l = new ArrayList<ContentItem>();
			for (Map.Entry<Integer, int[]> e : a.downloads.entrySet()) {
				Pass pass = pass(a, e.getValue()[0]);
				// Lists queued entries not yet Completed whose pass still exists and has not
				// lapsed. The other entries stay in the map but are not sent.
				if (e.getValue()[1] != DownloadStatus.Completed.ordinal() && pass != null && !expired(pass))
					l.add(contentItem(a, e.getKey(), pass));
			}
			c.ContentItems = l.toArray(new ContentItem[0]);
			return code(c, 0, "");
		}
		case "queueDownload": {
			AssignPassToDownloadDestinationResponse r = new AssignPassToDownloadDestinationResponse();
			if (a == null)
				return code(r, 31, "AuthToken not available");
			Pass pass = pass(a, toInt(p.get("PassID")));
			if (pass == null)
				return code(r, 21, "Invalid pass id");
			r.DownloadQueueID = 0;
			// Reuses an open entry for the pass (the last one found), so queueing twice does not
			// duplicate it. Otherwise a new queue ID is opened at RequestAcknowledged. Once an
			// entry is Completed, queueing again opens a new one.
			for (Map.Entry<Integer, int[]> e : a.downloads.entrySet())
				if (e.getValue()[0] == pass.id && e.getValue()[1] != DownloadStatus.Completed.ordinal())
					r.DownloadQueueID = e.getKey();
			if (r.DownloadQueueID == 0) {
				r.DownloadQueueID = nextQueue++;
				a.downloads.put(r.DownloadQueueID, new int[] {pass.id, DownloadStatus.RequestAcknowledged.ordinal()});
			}
			// Counts every entry, completed ones included.
			r.TotalDownloads = a.downloads.size();
			r.TotalLicenses = 3;
			r.SKUID = pass.product.SkuID;
			r.DownloadDestinationID = 1;
			return code(r, 0, "");
		}
		case "sendDownloadStatusUpdate": {
			int[] entry = a == null ? null : a.downloads.get(toInt(p.get("DownloadQueueID")));
			// Status comes from StatusID or status. The queue ID is checked first (101), then the
			// status must be a DownloadStatus ordinal (104), so a missing status gives 104.
			int status = toInt(p.getOrDefault("StatusID", p.getOrDefault("status", "-1")));
			if (entry == null)
				return code(new ReportDownloadStatusResponse(), 101, "Download queue id not found");
			if (status < 0 || status >= DownloadStatus.values().length)
				return code(new ReportDownloadStatusResponse(), 104, "Invalid status id");
			// Stored as the ordinal. Completed hides the entry from pollForDownloads.
			entry[1] = status;
			return code(new ReportDownloadStatusResponse(), 0, "");
		}
		case "Heartbeat":
		case "StreamKeyServerAck":
			// The licence service always refuses with code 1, and CustomDataCheck below does the
			// same.
			return code(new StandardResponse(), 1, "Licence refused");
		case "CustomDataCheck":
			return code(new CustomDataCheckResponse(), 1, "Licence refused");
		}
		// Reached only by an operation added to SERVICES without a case here.
		throw new Fault("soap:Client", "Server did not recognize the operation " + op);
	}

	/**
	 * Pass IDs are shared by all accounts and start at 5001. A rental expires RentalPeriod hours
	 * after purchase, so 48 means 172,800,000 ms later, while a purchase never expires. Granting
	 * also marks the library as updated.
	 */
	Pass grant(Account a, FullTitle t, Product product, int bundle) {
		Pass pass = new Pass();
		pass.id = nextPass++;
		pass.title = t;
		pass.product = product;
		pass.bundle = bundle;
		pass.bought = System.currentTimeMillis();
		if (product.PurchaseType == PurchaseTypeFilter.rent)
			pass.expires = pass.bought + product.RentalPeriod * 3600000L;
		a.passes.add(pass);
		a.updated = pass.bought;
		return pass;
	}

	// ---- test-only calls

	String testCall(String name, Map<String, String> q) {
		String user = q.getOrDefault("user", "");
		// A user parameter creates the account if it is new, for every call, including state and
		// reset.
		Account a = user.length() > 0 ? account(user) : null;
		switch (name) {
		case "ping":
			return "ok";
		case "card":
			if (a == null)
				return "user missing";
			// Puts last-four 1111 on file unless last4 is given; clear removes the card.
			a.card = q.containsKey("clear") ? null : q.getOrDefault("last4", "1111");
			return "card " + a.card;
		case "code": {
			String code = q.getOrDefault("code", "");
			// The amount is in cents, 500 by default. type=gift makes a one-use gift code, and
			// anything else makes a reusable coupon. A later call with the same code replaces its
			// amount.
			int amount = toInt(q.getOrDefault("amount", "500"));
			if (code.length() == 0)
				return "code missing";
			(q.getOrDefault("type", "coupon").equals("gift") ? gifts : coupons).put(code, amount);
			return "code " + code + " " + amount;
		}
		case "pin":
			if (a == null)
				return "user missing";
			// Each setting keeps its current value when its parameter is absent.
			a.pin = q.getOrDefault("pin", a.pin);
			a.requirePin = Boolean.parseBoolean(q.getOrDefault("require", String.valueOf(a.requirePin)));
			a.filterContent = Boolean.parseBoolean(q.getOrDefault("filter", String.valueOf(a.filterContent)));
			a.ratings = q.getOrDefault("ratings", a.ratings);
			return "pin " + a.pin + " require " + a.requirePin;
		case "account":
			if (a == null)
				return "user missing";
			// Without a password parameter this sets null, after which any password signs in.
			a.password = q.get("password");
			return "account " + a.name;
		case "config":
			// Replaces the whole config. Every query parameter, user included, becomes a
			// setupDevice value.
			config.clear();
			for (Map.Entry<String, String> e : q.entrySet())
				config.put(e.getKey(), e.getValue());
			return "config " + config;
		case "fail":
			// op names the operation to fail and code its faultcode, soap:Server by default.
			// Without op, every planned failure is cleared.
			if (q.containsKey("op"))
				failing.put(q.get("op"), q.getOrDefault("code", "soap:Server"));
			else
				failing.clear();
			return "failing " + failing;
		case "reset":
			// Without a user, this clears accounts, tokens, EULA devices, codes, config, planned
			// faults and open streams; the catalog and the ID counters stay. With a user, only
			// that account and its tokens are removed.
			if (a == null) {
				failing.clear();
				accounts.clear();
				tokens.clear();
				eulaDevices.clear();
				coupons.clear();
				gifts.clear();
				config.clear();
				streams.clear();
			} else {
				accounts.remove(a.name.toLowerCase());
				for (Iterator<String> it = tokens.values().iterator(); it.hasNext();)
					if (it.next().equalsIgnoreCase(a.name))
						it.remove();
			}
			return "reset";
		case "state": {
			if (a == null)
				return "user missing";
			StringBuilder sb = new StringBuilder();
			// signedIn is true while any token maps to this account.
			sb.append("user=").append(a.name).append("\nsignedIn=").append(tokens.containsValue(a.name.toLowerCase()));
			sb.append("\neula=").append(a.eula).append("\ncard=").append(a.card).append("\ngift=").append(a.gift);
			sb.append("\npin=").append(a.pin).append("\nrequirePin=").append(a.requirePin);
			sb.append("\nwishlist=").append(a.wishlist);
			for (Pass pass : a.passes)
				sb.append("\npass=").append(pass.id).append(" title=").append(pass.title.TitleID).append(" sku=").append(pass.product.SkuID)
						.append(" type=").append(pass.product.SkuType).append(" resume=").append(pass.resume);
			// Each status is shown by its DownloadStatus name.
			for (Map.Entry<Integer, int[]> e : a.downloads.entrySet())
				sb.append("\ndownload=").append(e.getKey()).append(" pass=").append(e.getValue()[0]).append(" status=")
						.append(DownloadStatus.values()[e.getValue()[1]]);
			return sb.append('\n').toString();
		}
		}
		// null makes handle answer 404.
		return null;
	}
}
