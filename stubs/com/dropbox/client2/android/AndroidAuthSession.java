// Stand-in for the Dropbox Android SDK's session and for Dropbox's server (neither can be had here): the session
// is linked from the start, and its HTTP client answers the client library's metadata and file requests from the
// local folder named by the system property dropbox.folder (default: ./dropbox).
package com.dropbox.client2.android;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.File;
import java.io.IOException;

public class AndroidAuthSession extends AbstractSession
{
	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair)
	{
		super(appKeyPair, type, accessTokenPair);
	}

	/**
	 * Builds a new LocalClient on every call, unlike the SDK's session, which keeps one shared
	 * client.
	 */
	@Override
	public synchronized HttpClient getHttpClient()
	{
		return new LocalClient();
	}

	/** Serves /1/metadata/dropbox/PATH as a JSON listing and /1/files/dropbox/PATH as the file's bytes. */
	static class LocalClient implements HttpClient
	{
		final HttpParams params = new BasicHttpParams();

		public HttpResponse execute(HttpUriRequest request) throws IOException
		{
			String path = request.getURI().getPath().replaceFirst("^/1/(metadata|files)/dropbox", "");
			File file = new File(System.getProperty("dropbox.folder", "dropbox"), path);
			if (!file.exists())
				return answer(404, new StringEntity("{\"error\": \"Path '" + path + "' not found\"}"));
			JSONObject entry = entry(file, path);
			if (request.getURI().getPath().startsWith("/1/files/")) {
				HttpResponse response = answer(200, new FileEntity(file, "application/octet-stream"));
				response.addHeader("X-Dropbox-Metadata", entry.toJSONString());
				return response;
			}
			if (file.isDirectory()) {
				JSONArray contents = new JSONArray();
				for (File sub : file.listFiles())
					contents.add(entry(sub, (path.endsWith("/") ? path : path + "/") + sub.getName()));
				entry.put("contents", contents);
			}
			return answer(200, new StringEntity(entry.toJSONString()));
		}

		/**
		 * Metadata carries only path, bytes and is_dir, while Dropbox's also has fields such as
		 * size, rev and modified.
		 */
		private static JSONObject entry(File file, String path)
		{
			JSONObject entry = new JSONObject();
			entry.put("path", path);
			entry.put("bytes", file.isDirectory() ? 0 : file.length());
			entry.put("is_dir", file.isDirectory());
			return entry;
		}

		private static HttpResponse answer(int status, org.apache.http.HttpEntity entity)
		{
			HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, status == 200 ? "OK" : "Not Found");
			response.setEntity(entity);
			return response;
		}

		public HttpParams getParams()
		{
			return params;
		}

		/**
		 * Returns null, unlike Apache's DefaultHttpClient, which always has a connection manager.
		 */
		public ClientConnectionManager getConnectionManager()
		{
			return null;
		}

		public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException
		{
			return execute(request);
		}

		public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException
		{
			return execute((HttpUriRequest) request);
		}

		public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException
		{
			return execute((HttpUriRequest) request);
		}

		public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException
		{
			return handler.handleResponse(execute(request));
		}

		public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException
		{
			return handler.handleResponse(execute(request));
		}

		public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException
		{
			return handler.handleResponse(execute((HttpUriRequest) request));
		}

		public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException
		{
			return handler.handleResponse(execute((HttpUriRequest) request));
		}
	}
}
