// Stand-in for ksoap2 (org.ksoap2), written for this project: just the members the app calls.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Writes a SoapObject body with typed arguments; reads the reply body into a SoapObject. */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The method element in its namespace, then each argument as a typed string or int, or nil. */
	protected void writeBody(StringBuilder sb) throws IOException {
		if (!(bodyOut instanceof SoapObject))
			throw new IOException("bodyOut is not a SoapObject: " + bodyOut);
		SoapObject so = (SoapObject) bodyOut;
		String name = so.getName().trim();
		sb.append("<m:").append(name).append(" xmlns:m=\"").append(escape(so.getNamespace())).append("\">");
		for (int i = 0; i < so.getPropertyCount(); i++) {
			String n = so.getPropertyName(i);
			Object v = so.getProperty(i);
			if (v == null) {
				sb.append('<').append(n).append(" xsi:nil=\"true\"/>");
			} else {
				// Everything except Integer is typed xsd:string here. ksoap2 also types Long and
				// Boolean as xsd:long and xsd:boolean.
				sb.append('<').append(n).append(" xsi:type=\"xsd:").append(v instanceof Integer ? "int" : "string")
						.append("\">").append(escape(v.toString())).append("</").append(n).append('>');
			}
		}
		sb.append("</m:").append(name).append('>');
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The body's element becomes a SoapObject of its children. */
	protected Object readBody(Element e) throws IOException {
		SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				so.addProperty(n.getLocalName(), readValue((Element) n));
		}
		return so;
	}

	/** A child with element children is a nested SoapObject; one with text only, its text (null if i:nil). */
	private Object readValue(Element e) throws IOException {
		if (child(e, null) != null)
			return readBody(e);
		if ("true".equals(e.getAttributeNS(XSI, "nil")) || "true".equals(e.getAttributeNS(XSI, "null")))
			return null;
		// Returns a plain String here. ksoap2 gives a SoapPrimitive, whose toString is this text.
		return e.getTextContent();
	}
}
