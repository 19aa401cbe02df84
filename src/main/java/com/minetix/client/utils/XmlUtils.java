package com.minetix.client.utils;

import android.util.Xml;

import com.minetix.client.model.Message;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class XmlUtils {

	/** Reads a message frame; each child element of the root sets the Message field of its name. */
	public static Message readXML(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		Message message = new Message();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				Message.class.getField(parser.getName()).set(message, parser.nextText());
			}
		}
		return message;
	}
}
