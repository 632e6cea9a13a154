/*
 * Optional AVP rule group that exposes its avprule entries as a getter-only list.
 */
package com.hp.ocs.diameter.message.dictionary;

import java.util.List;

public interface OptionalType {


    List getAvprule();

}
