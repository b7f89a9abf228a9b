/*
 * JAXB adapter that turns XML Schema date text, without a time part, into a Calendar and back,
 * using DatatypeConverter.
 */
package com.belremex.sdk.android.domain.assignment;

import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter2 
extends XmlAdapter<String, Calendar> {

	public Calendar unmarshal(String value) {
		return DatatypeConverter.parseDate(value);
	}

	/**
	 * A null Calendar returns null here instead of being passed to printDate.
	 */
	public String marshal(Calendar value) {
		if (value == null) {
			return null;
		}
		return DatatypeConverter.printDate(value);
	}

}
