package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

/** Stand-in for ksoap2's SoapSerializationEnvelope (no registry serves ksoap2): writes the request envelope, yields the reply. */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Kept for the caller; the wire format is the same either way. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The whole request document. */
	public String toXml() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ ((SoapObject) bodyOut).toXml() + "</soap:Body></soap:Envelope>";
	}

	/** The method's result (its toString() is the result text); throws the fault of a fault reply. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (bodyIn == null) {
			throw new IllegalStateException("no reply");
		}
		return bodyIn;
	}
}
