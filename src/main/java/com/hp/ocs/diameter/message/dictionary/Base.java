/*
 * Root element for base; it reuses ApplicationType, so it carries application content.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Base extends Element, com.hp.ocs.diameter.message.dictionary.ApplicationType {


}
