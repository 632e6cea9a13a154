/*
 * Element form of CommandType, mapped from the unqualified command tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Command extends Element, com.hp.ocs.diameter.message.dictionary.CommandType {


}
