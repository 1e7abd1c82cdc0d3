/*
 * Holds one name and one value, both set once in the constructor with no check on null and only
 * read after that.
 */
package com.adobe.creativesdk.aviary.http;

/**
 * A name and a value sent with a request, as a header or as a query parameter.
 */
public final class NameValuePair {

	private final String name;
	private final String value;

	public NameValuePair( final String name, final String value ) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
