/*
 * Hessian proxy whose request path adds an optional 5 MiB chunked streaming mode and cookies kept
 * between calls. Each call opens a connection, attaches stored cookies, writes the Hessian call,
 * then stores the connection's header fields as cookies before sending. Both features reach the
 * HttpURLConnection inside HessianURLConnection by reflection; on failure the error is printed and
 * the call proceeds without them.
 */
package com.alrorex.tpq.sync.backend.hessian;

import com.caucho.hessian.client.HessianConnection;
import com.caucho.hessian.client.HessianProxy;
import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.client.HessianRuntimeException;
import com.caucho.hessian.client.HessianURLConnection;
import com.caucho.hessian.io.AbstractHessianOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to handle all requests with the Tpq Sync Server.
 *
 */
public class TpqHessianProxy extends HessianProxy {

	private static final long serialVersionUID = 1L;
	
	private URL _url;
	protected String _basicAuth;

	public TpqHessianProxy(URL url, HessianProxyFactory factory, Class<?> type)
	{
		super(url, factory, type);
		// Setup url again because of private access in super class.
		_url = url;
	}

	public TpqHessianProxy(URL url, HessianProxyFactory factory)
	{
		super(url, factory);
		// Setup url again because of private access in super class.
		_url = url;
	}

	public String getBasicAuth()
	{
		return _basicAuth;
	}

	/**
	 * Credentials go to the factory, so every proxy created by that factory shares them;
	 * _basicAuth is not touched here.
	 */
	public void setBasicAuth(String aUser, String aPassword)
	{
		_factory.setUser(aUser);
		_factory.setPassword(aPassword);
	}
	
	/**
	 * A null store makes CookieManager use its default in-memory store, so cookies last only as
	 * long as this proxy.
	 */
	protected CookieManager cookieHandler = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	
	protected HttpURLConnection getConnection(HessianConnection con) throws Exception {
		// Reads the underlying HttpURLConnection from the private field via reflection
		Field f = HessianURLConnection.class.getDeclaredField("_conn");
		f.setAccessible(true);
		return (HttpURLConnection) f.get(con);
	}
	
	protected HessianConnection sendRequest(String methodName, Object []args)
		throws IOException
	  {
		 
	    HessianConnection conn = _factory.getConnectionFactory().open(_url);

	    if (_factory.isChunkedPost())
		{
			try
			{
				HttpURLConnection connection = getConnection(conn);
				// The chunk length is 5 * 1024 * 1024 = 5242880 bytes; it has to be set before the
				// connection is made, so it comes before any header or body is written.
				connection.setChunkedStreamingMode(5*1024*1024);
			}
			catch (Exception ex)
			{
				// If the lib changes field names reflection fails.
				ex.printStackTrace();
			}
		}
	    
	    boolean isValid = false;

	    try {
	      addRequestHeaders(conn);

	      try (OutputStream os = conn.getOutputStream()) {
	        AbstractHessianOutput out = _factory.getHessianOutput(os);

	        out.call(methodName, args);

	        out.flush();
	        isValid = true;
	      }
	    } catch (Exception e) {
	      throw new HessianRuntimeException(e);
	    } finally {
	      // Only a failed write destroys the connection; on success it stays open for the caller
	      // to read the reply.
	      if (! isValid && conn != null)
	        conn.destroy();
	    }
	    
		try
		{
			HttpURLConnection connection = getConnection(conn);
			cookieHandler.put(getURL().toURI(), connection.getHeaderFields());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	    conn.sendRequest();

	    return conn;
	  }
	
	@Override
	  protected void addRequestHeaders(HessianConnection conn)
	  {
	    super.addRequestHeaders(conn);
	    
		try
		{
			// The cookie manager returns headers such as Cookie for this URL, and every value is
			// added as a separate request header.
			Map<String, List<String>> stored = cookieHandler.get(getURL().toURI(), new HashMap<String, List<String>>());
			for (Map.Entry<String, List<String>> cookieEntry: stored.entrySet())
			{
				String key = cookieEntry.getKey();
				for (String value : cookieEntry.getValue())
					conn.addHeader(key , value);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	  }
	
	
}
