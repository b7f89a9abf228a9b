/*
 * JAXB adapter that turns XML Schema dateTime text into a Calendar and back, using
 * DatatypeConverter for both directions.
 */
package com.belremex.sdk.android.domain.assignment;

import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter1 
extends XmlAdapter<String, Calendar> {

	public Calendar unmarshal(String value) {
		return DatatypeConverter.parseDateTime(value);
	}

	/**
	 * A null Calendar returns null here instead of being passed to printDateTime.
	 */
	public String marshal(Calendar value) {
		if (value == null) {
			return null;
		}
		return DatatypeConverter.printDateTime(value);
	}

}
