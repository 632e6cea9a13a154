/*
 * Element form of VendorType, mapped from the unqualified vendor tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Vendor extends Element, com.hp.ocs.diameter.message.dictionary.VendorType {


}
