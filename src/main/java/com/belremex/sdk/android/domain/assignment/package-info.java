/**
 * Binds this package's JAXB classes, such as Vehicle, to one XML namespace, so their elements are
 * written and read namespace-qualified.
 */
@XmlSchema(elementFormDefault = XmlNsForm.QUALIFIED, namespace = "http://services.mycccportal.com/CCC/assignment/v1")
package com.belremex.sdk.android.domain.assignment;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
