/*
 * Turns a call on a subclass into one SOAP exchange. Invoke picks the subclass method by name, and
 * by argument types when names repeat. call then builds the request body from the arguments, may
 * serve or store the result through the page cache, wraps the body in an envelope with a Security
 * header and an optional Settings header, posts it, and parses the reply into the method's return
 * type. The namespace, interface path and URL are fixed for each client. The token and settings
 * may be set before calls and are read on every call.
 */
package api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * Base class of the web service clients. Each call is one SOAP 1.1 request: the operation's
 * parameters are named by the calling method's @ParameterNames, the reply is parsed as the
 * method's return type, and a SOAP fault is thrown as SoapException.
 */
abstract class ClientProtocol {
	private static final String WSSE_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private static final String WSU_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

	/**
	 * The namespace, interface path and operation name are joined with no separator to form the
	 * quoted SOAPAction value, so any slash between them must already be part of these strings.
	 */
	private String mNamespace;
	private String mInterfacePath;
	private String mUrl;
	private UsernameToken mUsernameToken = null;
	private EnumEnvelopeType mEnvelopeType = EnumEnvelopeType.ASMX;
	/**
	 * When this is null, the envelope carries no Settings header.
	 */
	private SoapEnvelope.SoapElement mDeviceSettings = null;

	protected ClientProtocol(String namespace, String interfacePath, String url) {
		mNamespace = namespace;
		mInterfacePath = interfacePath;
		mUrl = url;
	}

	protected void setUsernameToken(UsernameToken token) {
		mUsernameToken = token;
	}

	protected void setEnvelopeType(EnumEnvelopeType type) {
		mEnvelopeType = type;
	}

	protected void setDeviceSettings(SoapEnvelope.SoapElement settings) {
		mDeviceSettings = settings;
	}

	/**
	 * A method of this client with that name, public or not; the one without parameters first.
	 */
	protected Method getMethod(String name) {
		Method found = null;
		for (Method m : getClass().getDeclaredMethods()) {
			// A method replaces found only when nothing has been found yet or it has no
			// parameters. So a parameterless overload wins, and among overloads that take
			// parameters the first one in getDeclaredMethods order is kept; that order is not
			// fixed by the JVM.
			if (m.getName().equals(name) && (found == null || m.getParameterTypes().length == 0)) {
				found = m;
			}
		}
		return found;
	}

	/**
	 * The method is the one of that name whose parameters take the arguments, or else the first
	 * of that name.
	 */
	protected Object Invoke(String operation, Object... args) throws IOException {
		Method method = null;
		for (Method m : getClass().getDeclaredMethods()) {
			if (m.getName().equals(operation)) {
				// The first method with the name is kept as a fallback, and any later one whose
				// parameters fit the arguments replaces it. With several fitting overloads, the
				// last fitting one in declaration order wins.
				if (method == null || fits(m.getParameterTypes(), args)) {
					method = m;
				}
			}
		}
		// Reached only when the subclass declares no method with that name.
		if (method == null) {
			throw new IOException("No method for " + operation);
		}
		return call(operation, method, args);
	}

	protected Object Invoke(Method method, Object... args) throws IOException {
		return call(method.getName(), method, args);
	}

	/**
	 * True when the counts match and each argument is either null or an instance of its parameter
	 * type. A primitive parameter is checked against its wrapper class, so an Integer fits int,
	 * while null never fits a primitive.
	 */
	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i];
			if (type.isPrimitive()) {
				if (args[i] == null) {
					return false;
				}
				// the wrapper class of the primitive type
				type = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0).getClass();
			}
			if (args[i] != null && !type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private Object call(String operation, Method method, Object[] args) throws IOException {
		SoapRequest request = new SoapRequest(mNamespace, operation);
		ParameterNames names = method.getAnnotation(ParameterNames.class);
		for (int i = 0; i < args.length; i++) {
			// Arguments become request entries in order. Names come from @ParameterNames; an
			// argument past the end of that list, or any argument when the annotation is absent,
			// is named by its index as arg0, arg1 and so on.
			request.put(names != null && i < names.value().length ? names.value()[i] : "arg" + i, args[i]);
		}

		// Cached results are keyed by the URL and the request body.
		String cacheKey = null;
		Api.CacheResult cacheResult = method.getAnnotation(Api.CacheResult.class);
		// The key covers only the URL and the serialized body, so headers such as the token play
		// no part in it, and identical bodies sent to one URL share one entry.
		if (cacheResult != null && cacheResult.value()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			request.write(body);
			cacheKey = mUrl + "#" + body.toString("UTF-8");
			Object cached = readCache(cacheKey);
			// A hit returns before any network work. An entry that cannot be read back counts as a
			// miss, because readCache then returns null.
			if (cached != null) {
				return cached;
			}
		}

		SoapEnvelope envelope = new SoapEnvelope();
		envelope.setPrefix("wsse", WSSE_NAMESPACE);
		envelope.setPrefix("wsu", WSU_NAMESPACE);
		// The Security header is always added, built from whatever token is set, which may be
		// null.
		envelope.setHeader("Security", new SecurityToken(mUsernameToken));
		if (mDeviceSettings != null) {
			envelope.setHeader("Settings", mDeviceSettings);
		}
		envelope.setBody(request);

		HttpConnection connection = new HttpConnection(mUrl);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + mNamespace + mInterfacePath + operation + "\"");
		OutputStream os = connection.openOutputStream();
		envelope.write(os);
		// The whole envelope is written and the stream closed before the reply is opened.
		os.close();

		InputStream is = null;
		try {
			is = connection.openInputStream();
		} catch (IOException e) {
			// A fault comes with an error status; its body says why.
			InputStream es = connection.getErrorStream();
			if (es != null) {
				// An error body that parses to a fault becomes a SoapException through checkFault.
				// Otherwise the original IOException is rethrown.
				checkFault(new SoapResponse(method.getReturnType()).parse(es));
			}
			throw e;
		}
		if (is == null) {
			throw new IOException("No response for " + operation);
		}

		Object result;
		try {
			result = new SoapResponse(method.getReturnType()).parse(is);
		} finally {
			is.close();
		}
		// A fault that arrives with a success status is thrown here too. Since caching comes after
		// this check, a fault is never cached.
		checkFault(result);

		// Null results are not cached, so a later call asks the server again.
		if (cacheKey != null && result != null) {
			writeCache(cacheKey, result);
		}
		return result;
	}

	private static void checkFault(Object result) throws SoapException {
		if (result instanceof SoapResponse.Fault) {
			SoapResponse.Fault fault = (SoapResponse.Fault)result;
			throw new SoapException(fault.faultcode, fault.faultstring);
		}
	}

	/**
	 * Any failure while reading or deserializing yields null, which call treats as a cache miss.
	 */
	private static Object readCache(String key) {
		ObjectInputStream is = CacheManager.getCachedPage(key);
		if (is == null) {
			return null;
		}
		try {
			return is.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The result must be Serializable. If it is not, writeObject throws NotSerializableException,
	 * an IOException that is only printed here, and the call still returns its result, uncached.
	 */
	private static void writeCache(String key, Object result) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(result);
			oos.close();
			CacheManager.cachePage(key, new ByteArrayInputStream(bos.toByteArray()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
