package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ksoap2's SoapObject (no registry serves ksoap2): a method call with its named arguments, in order. */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** The call as the element inside soap:Body, values XML-escaped (null as empty). */
	String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(name).append(" xmlns=\"").append(escape(namespace)).append("\">");
		for (int i = 0; i < names.size(); i++) {
			String n = names.get(i);
			Object v = values.get(i);
			sb.append('<').append(n).append('>').append(v == null ? "" : escape(v.toString()))
					.append("</").append(n).append('>');
		}
		return sb.append("</").append(name).append('>').toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
