package net.milavio.common;

/** The reply of an HttpRequest: its body text, "" when the request failed. */
public class HttpData {
	public String content = "";
}
