// Stand-in for ksoap2 (org.ksoap2), written for this project: just the members the app calls.
package org.ksoap2.serialization;

/** Lets an envelope write byte[] values as xsd:base64Binary. */
public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = true;
	}
}
