/*
 * Element form of ApplicationType, mapped from the unqualified application tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Application extends Element, com.hp.ocs.diameter.message.dictionary.ApplicationType {


}
