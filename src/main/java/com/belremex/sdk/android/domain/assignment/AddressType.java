package com.belremex.sdk.android.domain.assignment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A postal address: a named schema type in Commontypes, used as the type of other elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddressType", namespace = "http://services.mycccportal.com/CCC/Commontypes")
public class AddressType {
}
