/*
 * Stand-in for the maker's mobile SDK connectivity (com.sap.mobile.lib.sdmconnectivity), which no
 * registry serves: sends requests over HttpURLConnection on a pool of worker threads and hands the
 * replies, as httpcore responses, to the requests' listeners.
 */
package com.sap.mobile.lib.sdmconnectivity;

import android.content.Context;
import android.util.Base64;

import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.techmon.security.CertificateHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class SDMRequestManager {

	private static final String TAG = "SDMRequestManager";

	private final SDMLogger logger;
	private final SDMPreferences preferences;
	private final SDMConnectivityParameters parameters;
	private final ExecutorService executor;

	/**
	 * @param workers number of threads that send requests at the same time
	 */
	public SDMRequestManager(SDMLogger logger, SDMPreferences preferences,
			SDMConnectivityParameters parameters, int workers) {
		this.logger = logger;
		this.preferences = preferences;
		this.parameters = parameters;
		executor = Executors.newFixedThreadPool(workers, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				// Daemon threads, so idle workers never keep the process alive.
				Thread t = new Thread(r, TAG);
				t.setDaemon(true);
				return t;
			}
		});
	}

	public SDMConnectivityParameters getConnectivityParameters() {
		return parameters;
	}

	/** Sends the request off the calling thread. */
	public void makeRequest(final ISDMRequest request) {
		executor.execute(new Runnable() {
			public void run() {
				send(request);
			}
		});
	}

	/**
	 * Sends the bundle's requests one after another in their order, in one task. The first
	 * request that fails ends the bundle, so its listener sees one error only.
	 */
	public void makeRequest(final ISDMBundleRequest bundle) {
		final ISDMRequest[] requests = bundle.getRequests();
		executor.execute(new Runnable() {
			public void run() {
				for (ISDMRequest request : requests) {
					if (!send(request)) {
						break;
					}
				}
			}
		});
	}

	/**
	 * Sends one request and calls its listener.
	 * @return true when the reply had a 2xx status
	 */
	private boolean send(ISDMRequest request) {
		ISDMNetListener listener = request.getListener();
		HttpURLConnection connection;
		try {
			connection = open(request);
		} catch (Exception e) {
			logger.e(TAG, "Request can't be sent: " + request.getRequestUrl(), e);
			listener.onError(request, null, new StateElement(ISDMRequestStateElement.CLIENT_ERROR, e));
			return false;
		}
		HttpResponse response;
		try {
			response = exchange(connection, request);
		} catch (IOException e) {
			logger.e(TAG, "No reply for " + request.getRequestUrl(), e);
			listener.onError(request, null, new StateElement(ISDMRequestStateElement.NETWORK_ERROR, e));
			return false;
		} catch (RuntimeException e) {
			// e.g. a port out of range, found only on connecting: the request can't be sent
			logger.e(TAG, "Request can't be sent: " + request.getRequestUrl(), e);
			listener.onError(request, null, new StateElement(ISDMRequestStateElement.CLIENT_ERROR, e));
			return false;
		} finally {
			connection.disconnect();
		}
		int status = response.getStatusLine().getStatusCode();
		logger.i(TAG, status + " " + request.getRequestUrl());
		if (status >= 200 && status < 300) {
			listener.onSuccess(request, response);
			return true;
		}
		int code = (status == 401 || status == 403) ? ISDMRequestStateElement.AUTHENTICATION_ERROR
				: ISDMRequestStateElement.HTTP_ERROR;
		listener.onError(request, response, new StateElement(code, null));
		return false;
	}

	/**
	 * Opens the connection and sets method, headers, credentials, language and timeouts; nothing
	 * is sent yet.
	 */
	private HttpURLConnection open(ISDMRequest request) throws IOException, GeneralSecurityException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getRequestUrl()).openConnection();
		if (connection instanceof HttpsURLConnection) {
			trustAppCertificate((HttpsURLConnection) connection);
		}
		switch (request.getRequestMethod()) {
		case ISDMRequest.REQUEST_METHOD_POST:
			connection.setRequestMethod("POST");
			break;
		case ISDMRequest.REQUEST_METHOD_PUT:
			connection.setRequestMethod("PUT");
			break;
		default:
			connection.setRequestMethod("GET");
		}
		connection.setConnectTimeout(preferences.getIntPreference("SDM_CONNECTIVITY_CONNECTION_TIMEOUT", 0));
		connection.setReadTimeout(preferences.getIntPreference("SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT", 0));
		if (parameters.getUserName() != null) {
			String credentials = parameters.getUserName() + ":"
					+ (parameters.getUserPassword() == null ? "" : parameters.getUserPassword());
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
		}
		if (parameters.getLanguage() != null) {
			connection.setRequestProperty("Accept-Language", parameters.getLanguage());
		}
		Map<String, String> headers = request.getHeaders();
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return connection;
	}

	/**
	 * Sends the body, if any, and reads the whole reply into a response: status line, every
	 * header as the server named it, and the body as entity.
	 */
	private HttpResponse exchange(HttpURLConnection connection, ISDMRequest request) throws IOException {
		byte[] data = request.getData();
		if (data != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
		int status = connection.getResponseCode();
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1,
				status, connection.getResponseMessage()));
		// Field 0 is the status line, which has no name.
		for (int i = 0; connection.getHeaderField(i) != null; i++) {
			String name = connection.getHeaderFieldKey(i);
			if (name != null) {
				response.addHeader(name, connection.getHeaderField(i));
			}
		}
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		}
		ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
		entity.setContentType(connection.getContentType());
		response.setEntity(entity);
		return response;
	}

	/**
	 * Lets the connection trust, besides the platform's trusted certificates, the certificate the
	 * settings imported (CertificateHelper), and accept the host of a chain holding it.
	 */
	private void trustAppCertificate(HttpsURLConnection connection) throws GeneralSecurityException {
		final Certificate appCert = appCertificate();
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		X509TrustManager platform = null;
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				platform = (X509TrustManager) manager;
			}
		}
		final X509TrustManager defaultTrust = platform;
		X509TrustManager trust = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				defaultTrust.checkClientTrusted(chain, authType);
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				try {
					defaultTrust.checkServerTrusted(chain, authType);
				} catch (CertificateException e) {
					if (!contains(chain, appCert)) {
						throw e;
					}
				}
			}

			public X509Certificate[] getAcceptedIssuers() {
				return defaultTrust.getAcceptedIssuers();
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { trust }, null);
		connection.setSSLSocketFactory(context.getSocketFactory());
		final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		connection.setHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String host, SSLSession session) {
				if (defaultVerifier.verify(host, session)) {
					return true;
				}
				try {
					return contains(session.getPeerCertificates(), appCert);
				} catch (SSLPeerUnverifiedException e) {
					return false;
				}
			}
		});
	}

	/** The imported certificate, or null when none is stored. */
	private Certificate appCertificate() {
		Context context = preferences.getContext();
		try {
			return new CertificateHelper(context).getAppCertificate();
		} catch (Exception e) {
			// No trust store file until a certificate has been imported.
			return null;
		}
	}

	private static boolean contains(Certificate[] chain, Certificate cert) {
		if (cert != null) {
			for (Certificate c : chain) {
				if (cert.equals(c)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Error code and cause of a failed request. */
	private static class StateElement implements ISDMRequestStateElement {

		private final int errorCode;
		private final Exception exception;

		StateElement(int errorCode, Exception exception) {
			this.errorCode = errorCode;
			this.exception = exception;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public Exception getException() {
			return exception;
		}
	}
}
