/*
 * Sends one SOAP 1.0 request in .NET style to the fixed endpoint and returns the reply as text,
 * but only when that text parses as a JSON object. A transport error, a SOAP fault or any other
 * kind of reply yields an empty string, never null.
 */
package com.dramero.louyu.common;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CoolHttpUtil {
	public static String nameSpace = "http://tempuri.org/";// 命名空间
	public static String endPoint = "http://api.service.example/service.asmx?wsdl";// Endpoint

	public static String getData(String methodName, SoapObject rpc) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE ht = new HttpTransportSE(endPoint);
		// The SOAP action is nameSpace plus methodName. A failed call is only printed, not
		// rethrown, so control still reaches the checks below.
		try {
			ht.call(nameSpace + methodName, envelope);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts as an empty string so that a failed getResponse leaves nothing that passes the
		// JSON-object check.
		Object result = "";

		try {
			result = envelope.getResponse();

		} catch (SoapFault e) {
			Log.i("APPooError",
					"when open url " + methodName + " error is:"
							+ e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.i("APPooError",
					"when open url " + methodName + " error is:"
							+ e.getMessage());
			e.printStackTrace();
		}

		// A reply that is not a JSON object (a gateway's error page) comes back empty, as a missing
		// one does; the screens report both as 服务器错误.
		try {
			if (result != null && JsonParser.parseString(result.toString()).isJsonObject()) {
				return result.toString();
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return "";
	}

}
