/*
 * Element form of answerrules content; ObjectFactory maps the unqualified answerrules tag here.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Answerrules extends Element, com.hp.ocs.diameter.message.dictionary.AnswerrulesType {


}
