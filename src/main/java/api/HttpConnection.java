/*
 * Sends a request body as a single HTTP POST and returns the response body as a stream. The caller
 * constructs it with a URL, may set headers, writes the body into the stream from
 * openOutputStream, then calls openInputStream, which sends the request. getErrorStream and
 * getStatusCode read the response that openInputStream stored. The proxy and user-agent suffix are
 * static, so they are shared by every instance and read each time a request is sent.
 */
package api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnection 
{		
	//--------------------------------------------------------------------
	
	private static final String TAG = "HttpConnection";
    private static final boolean localLOGV = false;

    /**
     * Sixty seconds, in milliseconds; used as both the connect timeout and the socket read
     * timeout.
     */
    private static final int CONNECTION_TIMEOUT = 1000 * 60;
        
    private HttpPost mPostMethod = null;
    private HttpResponse mResponse = null;
    
	/**
	 * Applied only when non-null, so requests go direct until setProxy is called.
	 */
	private static HttpHost mProxy = null;	

	/**
	 * Appended after a space to the fixed User-Agent, so an empty suffix leaves a trailing space.
	 */
	private static String mUserAgentSuffix = "";
	private static boolean mUserAgentLogged = false;
	private ByteArrayOutputStream bufferStream = null;
	
	//--------------------------------------------------------------------
	// Public methods
	
    public HttpConnection(String url) throws IOException 
    {
		mPostMethod = new HttpPost(url);
    }
    
    public void setRequestProperty(String name, String value)
    {
    	mPostMethod.setHeader(name, value);
    }
    
    /**
     * Each call starts a new buffer, so bytes written to a previous one are not sent.
     */
    public java.io.OutputStream openOutputStream() throws IOException
    {
        this.bufferStream = new ByteArrayOutputStream();       
        return this.bufferStream;
    } 
    
	/*
	 * proxy support
	 */
    public static void setProxy(String host, int port)
    {	
    	mProxy = new HttpHost(host,port);
    }
	
    public static void setUserAgentSuffix(String suffix)
    {	
    	mUserAgentSuffix = suffix;
    }
    
    /**
     * Requires openOutputStream to have been called, since the buffered bytes become the POST
     * body.
     */
    public java.io.InputStream openInputStream() throws IOException
    {
   		//Add the post data to the request
    	ByteArrayEntity re = new ByteArrayEntity(this.bufferStream.toByteArray());
    	
    	//Add the buffer to the post request entity
    	mPostMethod.setEntity(re);
    	
    	//Close the memory buffer
    	if(this.bufferStream != null)
    	{
    		try{this.bufferStream.close();}
    		catch(Exception ex){ ex.printStackTrace(); }
    	}
    		    	
    	// A new client is built with these parameters on every call, so proxy and timeouts take
    	// effect per request.
    	int timeout = CONNECTION_TIMEOUT;
    	
    	mPostMethod.setHeader("User-Agent", "HttpClientProtocol/2.0"
    		+ " " + mUserAgentSuffix);
    	
    	if (!mUserAgentLogged) {
    		mUserAgentLogged = true;
    	}
    	
    	HttpParams httpParams = new BasicHttpParams(); 
    	HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
    	HttpConnectionParams.setSoTimeout(httpParams, timeout);
    	if (mProxy != null) {
    		httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, mProxy);
    	}
    		    	
    	DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
    	
    	try {
    		// On OutOfMemoryError this method returns null rather than a stream, so callers must
    		// check for null.
    		mResponse = httpClient.execute( mPostMethod );
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
			System.gc();
			
			return null;
		}
    	
    	StatusLine status = mResponse.getStatusLine();
    	// For example, a 500 reply throws "Error 500: " plus the reason phrase; mResponse is
    	// already stored, so getErrorStream can still read the body.
    	if (status.getStatusCode() != 200) { //if response other that OK, throw exception
    		throw new IOException(String.format("Error %d: %s", status.getStatusCode(), status.getReasonPhrase()));
    	}
    	
		
		// get the response stream
		InputStream instream = mResponse.getEntity().getContent();
		
		Header contentEncoding = mResponse.getFirstHeader("Content-Encoding"); 
		
		// The gzip check ignores case, and any other encoding is returned undecoded.
		if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) { 
			instream = new GZIPInputStream(instream);
		} 
		
		return instream;
    }
    
    /**
     * Returns null when nothing has been sent yet or reading the content throws.
     */
    public java.io.InputStream getErrorStream()
    {
    	try {
    		if (mResponse != null) {
    			HttpEntity entity = mResponse.getEntity();
    			return entity.getContent();
    		} else {
    			return null;
    		}    		
    	} catch(Exception ex) {
    		return null;
    	}
    }
    
    public int getStatusCode()
    {
    	// Only valid after openInputStream has stored a response.
    	return mResponse.getStatusLine().getStatusCode();
    }
}
