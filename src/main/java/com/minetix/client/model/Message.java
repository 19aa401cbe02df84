/*
 * Fields of a message frame, set by name in XmlUtils.readXML.
 */
package com.minetix.client.model;

public class Message {
	public String id;
	public String type;
	public String msg;
	public String sender;
	public String author;
	public String time;
}
