/** Part of the stand-in for the app's server (which can't be had): one SOAP method's handler. */
package servicestub;

import com.google.gson.JsonObject;

public interface Method {
	/** Answers the JSON reply for one call; throwing answers {"status":0,"msg":"服务器错误"}. */
	JsonObject call(Call c) throws Exception;
}
