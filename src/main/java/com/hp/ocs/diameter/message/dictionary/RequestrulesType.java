/*
 * Request-side AVP rules, split into required, fixed and optional groups, each exposing an avprule
 * list.
 */
package com.hp.ocs.diameter.message.dictionary;

public interface RequestrulesType {


    RequiredType getRequired();

    void setRequired(RequiredType value);

    FixedType getFixed();

    void setFixed(FixedType value);

    OptionalType getOptional();

    void setOptional(OptionalType value);

}
