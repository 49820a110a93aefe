package org.ksoap2;

import java.io.IOException;

/** Stand-in for ksoap2's SoapFault (no registry serves ksoap2): a soap:Fault reply. */
public class SoapFault extends IOException {
	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
	}
}
