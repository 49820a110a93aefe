package com.dramero.louyu.common;

import android.util.Log;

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
		try {
			ht.call(nameSpace + methodName, envelope);

		} catch (Exception e) {
			e.printStackTrace();
		}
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

		return result == null ? "" : result.toString();
	}

}
