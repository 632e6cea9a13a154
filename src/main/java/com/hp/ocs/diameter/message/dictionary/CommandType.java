/*
 * Command definition with a name, an int code and application id, a P-bit flag, and separate
 * request and answer rule sets.
 */
package com.hp.ocs.diameter.message.dictionary;

public interface CommandType {


    boolean isPbit();

    void setPbit(boolean value);

    AnswerrulesType getAnswerrules();

    void setAnswerrules(AnswerrulesType value);

    int getCode();

    void setCode(int value);

    String getName();

    void setName(String value);

    /**
     * This is an int, while ApplicationType.getId is a short, so values above 32767 fit only here.
     */
    int getApplicationId();

    void setApplicationId(int value);

    RequestrulesType getRequestrules();

    void setRequestrules(RequestrulesType value);

}
