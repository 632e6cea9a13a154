package com.hp.ocs.diameter.message;

/**
 * Failed-AVP (code 279, M flag set): a Grouped AVP holding a copy of the offending AVP.
 */
public class AVP_FailedAVP extends AVP_Grouped {

    public AVP_FailedAVP(AVP avp) {
	super(279, new AVP[] { avp });
	setMandatory(true);
    }
}
