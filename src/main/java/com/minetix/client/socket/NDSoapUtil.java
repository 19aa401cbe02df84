/*
 * Builds a SOAP 1.1 request for the named method, with one property per map entry, and posts it
 * over HTTP to the saved site on port 8090. The SOAP action is the namespace followed by the
 * method name.
 */
package com.minetix.client.socket;

import com.minetix.client.socket.network.Callback;
import com.minetix.client.utils.SPUtils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

import java.util.Map;

/** Calls a method of the web service on the saved site, on a thread of its own. */
public class NDSoapUtil {

	public static final int PORT = 8090;
	public static final String NAMESPACE = "http://tempuri.org/";

	public static void connect(final String method, final Map<String, Object> params, final Callback callback) {
		// The host is read when connect is called, not on the worker thread; with no saved site a
		// built-in default host is used.
		final String url = "http://" + SPUtils.getInstance().getString("site", "app-host.example") + ":" + PORT + "/";
		new Thread() {
			@Override
			public void run() {
				SoapObject request = new SoapObject(NAMESPACE, method);
				for (Map.Entry<String, Object> param : params.entrySet()) {
					request.addProperty(param.getKey(), param.getValue());
				}
				SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				try {
					new HttpTransportSE(url).call(NAMESPACE + method, envelope);
				} catch (Exception e) {
					callback.onFailure(e);
					return;
				}
				callback.onResponse(envelope);
			}
		}.start();
	}
}
