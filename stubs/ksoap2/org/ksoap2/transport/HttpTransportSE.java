// Stand-in for ksoap2, which no registry here serves: only what the app calls.
package org.ksoap2.transport;

import android.text.TextUtils;
import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts the envelope's request as a hand-built SOAP 1.1 body over HTTP, then pull-parses the
 * reply: the element inside Body becomes bodyIn, and that element's direct children become its
 * string properties.
 */
public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		SoapObject request = (SoapObject) envelope.bodyOut;
		String xml = "";
		for (Map.Entry<String, Object> p : request.properties.entrySet()) {
			xml += "<" + p.getKey() + ">" + TextUtils.htmlEncode(String.valueOf(p.getValue())) + "</" + p.getKey() + ">";
		}
		xml = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + request.name + " xmlns=\""
				+ request.namespace + "\">" + xml + "</" + request.name + "></soap:Body></soap:Envelope>";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.getOutputStream().write(xml.getBytes("UTF-8"));
		try (InputStream in = connection.getInputStream()) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, "UTF-8");
			SoapObject result = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getDepth() == 3) {
					result = new SoapObject(parser.getNamespace(), parser.getName());
				} else if (parser.getDepth() == 4) {
					result.addProperty(parser.getName(), parser.nextText());
				}
			}
			envelope.bodyIn = result;
		}
	}
}
