/*
 * Rule set of a grouped AVP, with the same required, fixed and optional members as the command
 * rule sets.
 */
package com.hp.ocs.diameter.message.dictionary;

public interface GroupedType {


    RequiredType getRequired();

    void setRequired(RequiredType value);

    FixedType getFixed();

    void setFixed(FixedType value);

    OptionalType getOptional();

    void setOptional(OptionalType value);

}
