/*
 * NDSoapUtil.connect calls one of these on its worker thread.
 */
package com.minetix.client.socket.network;

import org.ksoap2.SoapEnvelope;

public interface Callback {

	void onResponse(SoapEnvelope response);

	void onFailure(Object error);
}
