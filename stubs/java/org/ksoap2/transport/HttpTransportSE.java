package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for ksoap2's HttpTransportSE (no registry serves ksoap2): posts a SOAP 1.1 envelope with
 * HttpURLConnection and puts the reply into envelope.bodyIn: the text of the first element inside the
 * response element, or a SoapFault for a soap:Fault.
 */
public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		envelope.bodyIn = null;
		byte[] request = ((SoapSerializationEnvelope) envelope).toXml().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			Document doc;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				doc = factory.newDocumentBuilder().parse(in);
			} catch (Exception e) {
				throw new IOException("HTTP " + code + ", unreadable reply: " + e.getMessage());
			} finally {
				in.close();
			}
			NodeList bodies = doc.getElementsByTagNameNS(SoapSerializationEnvelope.ENV, "Body");
			Element reply = bodies.getLength() == 0 ? null : firstChild((Element) bodies.item(0));
			if (reply == null) {
				throw new IOException("HTTP " + code + ", no SOAP body");
			}
			if ("Fault".equals(reply.getLocalName()) && SoapSerializationEnvelope.ENV.equals(reply.getNamespaceURI())) {
				envelope.bodyIn = new SoapFault(childText(reply, "faultcode"), childText(reply, "faultstring"));
				return;
			}
			Element result = firstChild(reply);
			// In this stub, bodyIn gets the result as a plain String: the text of the result
			// element, or "" when the response element has no child element. ksoap2's own
			// transport instead parses the reply into a SoapObject tree, and its getResponse
			// returns that tree's first property.
			envelope.bodyIn = result == null ? "" : result.getTextContent();
		} finally {
			conn.disconnect();
		}
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String childText(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
				return n.getTextContent();
			}
		}
		return "";
	}
}
