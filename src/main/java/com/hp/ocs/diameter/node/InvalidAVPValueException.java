package com.hp.ocs.diameter.node;

import com.hp.ocs.diameter.message.AVP;

/**
 * bubble up Invalid AVPs that tested, used internally to node.
 */
class InvalidAVPValueException extends Exception {
    /**
     * Holds the offending AVP for the code that catches this exception.
     */
    public AVP _avp;

    public InvalidAVPValueException(AVP avp) {
        _avp = avp;
    }
}
