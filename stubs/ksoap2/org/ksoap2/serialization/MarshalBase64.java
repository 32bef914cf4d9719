// Stand-in for ksoap2 (org.ksoap2), written for this project: just the members the app calls.
package org.ksoap2.serialization;

/** Registers base64 values with an envelope; the app sends none, so nothing changes. */
public class MarshalBase64 {
	/**
	 * Empty here. In ksoap2, register adds base64 mappings for byte arrays to the envelope.
	 */
	public void register(SoapSerializationEnvelope envelope) {
	}
}
