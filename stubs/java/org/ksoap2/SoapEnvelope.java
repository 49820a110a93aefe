package org.ksoap2;

/** Stand-in for ksoap2's SoapEnvelope (no registry serves ksoap2): the request body and the parsed reply. */
public class SoapEnvelope {
	public static final int VER10 = 100;

	/** The request, written into the SOAP body. */
	public Object bodyOut;
	/** The reply: the method's result text, or a SoapFault. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}
}
