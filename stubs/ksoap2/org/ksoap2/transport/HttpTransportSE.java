// Stand-in for ksoap2 (org.ksoap2), written for this project: just the members the app calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xml.sax.SAXException;

/** Posts a SOAP 1.1 envelope to url and reads the reply into envelope.bodyIn. */
public class HttpTransportSE {
	protected String url;
	private ServiceConnection connection;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	protected ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnectionSE(url, 20000);
	}

	/** The connection of the last call, or null before any. */
	public ServiceConnection getConnection() {
		return connection;
	}

	/** Sends the request with the given headers (may be null); returns the reply's headers. */
	public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
			throws IOException {
		byte[] request = envelope.createRequestData();
		ServiceConnection conn = getServiceConnection();
		connection = conn;
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		if (headers != null) {
			for (HeaderProperty h : headers)
				conn.setRequestProperty(h.getKey(), h.getValue());
		}
		conn.setRequestMethod("POST");
		OutputStream os = conn.openOutputStream();
		os.write(request);
		os.close();
		int code = conn.getResponseCode();
		List<HeaderProperty> reply = conn.getResponseProperties();
		if (code == 200) {
			InputStream is = conn.openInputStream();
			try {
				envelope.parseResponse(is);
			} finally {
				is.close();
			}
			return reply;
		}
		envelope.bodyIn = null;
		InputStream es = conn.getErrorStream();
		if (es != null) {
			try {
				envelope.parseResponse(es); // a Fault throws its faultstring
			} catch (IOException e) {
				if (!(e.getCause() instanceof SAXException))
					throw e;
			} finally {
				es.close();
			}
			envelope.bodyIn = null;
		}
		throw new IOException("HTTP " + code);
	}
}
