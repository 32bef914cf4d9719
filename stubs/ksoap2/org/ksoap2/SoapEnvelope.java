// Stand-in for ksoap2 (org.ksoap2), written for this project: just the members the app calls.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** A SOAP 1.1 envelope: writes bodyOut as the request, reads the reply's body into bodyIn. */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Object bodyOut;
	public Object bodyIn;

	/** Only SOAP 1.1 is written, whatever the version. */
	public SoapEnvelope(int version) {
	}

	/** The whole request document, UTF-8. */
	public byte[] createRequestData() throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI)
				.append("\" xmlns:xsd=\"").append(XSD).append("\"><soap:Body>");
		writeBody(sb);
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	protected void writeBody(StringBuilder sb) throws IOException {
		throw new IOException("cannot write body " + bodyOut);
	}

	/** Reads a reply document: a Fault throws IOException(faultstring), else bodyIn is set from the body's first element. */
	public void parseResponse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = f.newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler()); // errors throw, nothing printed
			root = db.parse(in).getDocumentElement();
		} catch (SAXException e) {
			throw new IOException("bad SOAP reply: " + e.getMessage(), e);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e);
		}
		Element body = child(root, "Body");
		if (!ENV.equals(root.getNamespaceURI()) || !"Envelope".equals(root.getLocalName()) || body == null)
			throw new IOException("bad SOAP reply: no Envelope/Body");
		Element first = child(body, null);
		if (first != null && "Fault".equals(first.getLocalName())) {
			Element fs = child(first, "faultstring");
			// Here a Fault throws at once. In ksoap2 the Fault is instead stored as a SoapFault in
			// bodyIn.
			throw new IOException(fs != null ? fs.getTextContent() : "SOAP Fault");
		}
		bodyIn = first == null ? null : readBody(first);
	}

	protected Object readBody(Element e) throws IOException {
		return e.getTextContent();
	}

	/** The first element child of e with that local name (any name if null). */
	protected static Element child(Element e, String localName) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		}
		return null;
	}
}
