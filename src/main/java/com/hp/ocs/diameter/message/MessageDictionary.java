/*
 * Builds a readable text dump of a Message's header and AVPs, and records a result code while
 * doing so. The constructor resolves the application and command name once from the shared
 * DictionaryManager. parseToString writes the header and warnings, then each AVP through fillAVPs,
 * fillAVP and fillAvpValue; fillAVP and fillAvpValue recurse into grouped AVPs. The dump, the
 * result code and the failed AVP are shared fields that later getters read. checkFormat runs the
 * dictionary's ABNF check first and only dumps the message when that check returns 2001.
 */
package com.hp.ocs.diameter.message;

import com.hp.ocs.diameter.message.dictionary.ApplicationType;
import com.hp.ocs.diameter.message.dictionary.Avp;
import com.hp.ocs.diameter.message.dictionary.EnumType;
import com.hp.ocs.diameter.message.dictionary.Vendor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageDictionary {

    private DictionaryManager _dictionary;
    private Message _message;
    private ApplicationType _application;
    private String _commandName;
    private static Logger _logger = Logger.getLogger("com.hp.ocs.diameter");
    /**
     * Holds the code from the last parse; it is 0 until a parse runs. parseToString resets it to
     * 2001, and each later step overwrites it, so the last writer wins: unknown command (3001),
     * then unknown application (3007), then a failing AVP (5014 or 5004).
     */
    private int _parseResult;
    /**
     * Holds the cached dump; it is null until the first parse and is replaced on each reparse.
     */
    private String _plainText;
    /**
     * Set by fillAVPs for the last AVP that threw, or by setFailedAVP. parseToString never clears
     * it, so it can outlive a reparse that succeeds.
     */
    private AVP_FailedAVP _failedAVP;

    /**
     * Either lookup may return null; fillHeader and parseToString print placeholders for a null
     * value instead of failing.
     */
    MessageDictionary(Message message) {
	_message = message;
	_dictionary = DictionaryManager.getInstance();
	_application = _dictionary.findApplication(_message.header().applicationID());
	_commandName = _dictionary.getCommandShortName(_message);
    }

    @Override
    public String toString() {
	// Returns the cached text without rebuilding it, so changes made to the message after the
	// first parse do not show.
	if (_plainText != null)
	    return _plainText;
	parseToString();
	return _plainText;
    }

    /**
     * Only a 2001 from the ABNF check leads to a parse. Any other code is returned unchanged, and
     * the cached text and result are left as they were. The dump is rebuilt even when a cached one
     * exists.
     */
    public int checkFormat() {
	// check by dictionary
	int ret = _dictionary.checkByABNF(this);
	if (ret != 2001) {
	    return ret;
	}
	parseToString();
	return _parseResult;
    }

    /**
     * Appends to the "========== DiameterMessage[" prefix that parseToString writes first. With a
     * null command name, code 272 and flags R and P set, the first line ends
     * "-UnknownCommand(272)]========", followed by "**Ver:1 Len:... Flag:RP-- ...".
     */
    public StringBuilder fillHeader(StringBuilder text) {
	// An unknown application prints an empty name, e.g. "(5)-".
	text.append(_application == null ? "" : _application.getName());
	text.append('(').append(_message.header().applicationID()).append(")-");
	text.append(_commandName == null ? "UnknownCommand" : _commandName)
		.append('(').append(_message.header().commandCode()).append(')');
	text.append("]========\n");
	text.append("**Ver:").append(_message.header().version());
	text.append(" Len:").append(_message.header().messageLength());
	text.append(" Flag:");
	fillFlags(text);
	text.append(" HopID:").append(_message.header().hopByHopID());
	text.append(" EndID:").append(_message.header().endToEndID());
	// The counter is shown only when the T flag is set in the header.
	if (_message.header().isRetransmit()) {
	    text.append(" RetransmitCount:").append(
		    _message.getRetransmittingCounter());
	}
	return text;
    }

    /**
     * Always writes four characters in R, P, E, T order, with '-' for each clear bit.
     */
    private StringBuilder fillFlags(StringBuilder text) {
	text.append(_message.header().isRequest() ? 'R' : '-');
	text.append(_message.header().isProxiable() ? 'P' : '-');
	text.append(_message.header().isError() ? 'E' : '-');
	text.append(_message.header().isRetransmit() ? 'T' : '-');
	return text;
    }

    /**
     * Writes one line per top-level AVP, and a failure does not stop the loop. A thrown exception
     * records a code and the AVP, so a later failing AVP overwrites an earlier one. A plain false
     * return, such as from an unknown AVP, prints the dump but leaves _parseResult unchanged.
     */
    public StringBuilder fillAVPs(StringBuilder text) {
	if (_message.avps() == null) {
	    return text;
	}

	boolean isRet;
	for (AVP avp : _message.avps()) {
	    try {
		isRet = fillAVP(text, avp, 0);
	    } catch (InvalidAVPLengthException e) {
		isRet = false;
		_logger.log(Level.WARNING,
			("Get AVP " + avp.vendorID() + '-' + avp.code()
				+ " value failed:" + e), e);
		_parseResult = 5014;
		_failedAVP = new AVP_FailedAVP(avp);
	    } catch (Exception e) {
		isRet = false;
		_logger.log(Level.WARNING,
			("Get AVP " + avp.vendorID() + '-' + avp.code()
				+ " value failed:" + e), e);
		_parseResult = 5004;
		_failedAVP = new AVP_FailedAVP(avp);
	    }

	    if (!isRet) {
		// The hex dump covers the whole top-level AVP, even when the failure was in a nested
		// member, and hexDump stops after 1000 bytes.
		text.append(" parse failed,dump:\n");
		PackUtils.hexDump(text, avp.queryPayload(), 0,
			avp.queryPayloadSize());
	    }
	    text.append('\n');
	}
	return text;
    }

    /**
     * Indents with one tab per nesting level. It returns false for a null AVP, for a code the
     * dictionary cannot find, or when the value cannot be formatted.
     */
    private boolean fillAVP(StringBuilder text, AVP avp, int level)
	    throws InvalidAVPLengthException, InvalidAddressTypeException {
	if (avp == null)
	    return false;

	for (int l = 0; l < level; l++) {
	    text.append('\t');
	}

	Avp avpType;
	ApplicationType appType;

	if (avp.isVendorSpecific()) {
	    Vendor v = _dictionary.findVendor(avp.vendorID());
	    String vendorName = (v != null ? v.getName() : "Unknown");
	    text.append("Vendor:").append(vendorName).append('(')
		    .append(avp.vendorID()).append(")-");
	}

	// The message's application is searched first, then the base application. appType keeps
	// whichever matched, so the data format below comes from the same dictionary. An unknown
	// application is searched as the base application.
	appType = _application == null ? _dictionary.getBaseApplication() : _application;
	avpType = _dictionary.findAvpType(appType, avp.code(), avp.vendorID());
	if (avpType == null) {
	    appType = _dictionary.getBaseApplication();
	    avpType = _dictionary.findAvpType(appType, avp.code(),
		    avp.vendorID());
	}

	// The colon is always written, so an AVP with no flags prints "(7:)". A vendor AVP with V and
	// M set that is missing from both applications prints "Vendor:Unknown(99)-UnknownAVP(7:VM)".
	text.append((avpType != null ? avpType.getName() : "UnknownAVP"))
		.append('(').append(avp.code()).append(":");
	if (avp.isVendorSpecific())
	    text.append('V');
	if (avp.isMandatory())
	    text.append('M');
	if (avp.isPrivate())
	    text.append('P');
	text.append(")");

	// The name and flags of an unknown AVP are already printed, but its value is not. The false
	// return makes the top-level caller print a hex dump, or makes an enclosing group stop.
	if (avpType == null)
	    return false;
	// Uses the same appType that matched the AVP, so the format comes from the dictionary that
	// defined it.
	AVPDataFormat format = _dictionary.findAvpDataFormat(appType, avpType);
	text.append('[').append(format.name()).append("]=");
	return fillAvpValue(avpType, format, avp, text, level);
    }

    private boolean fillAvpValue(Avp avpType, AVPDataFormat format, AVP avp,
	    StringBuilder text, int level) throws InvalidAVPLengthException,
	    InvalidAddressTypeException {
	// if the avp have enum list, it must be enum type
	if (avpType.getEnum() != null && avpType.getEnum().size() > 0) {
	    // A non-empty enum list overrides the dictionary format, so the value is always read as a
	    // 4-byte integer and matched by name.
	    format = AVPDataFormat.Enumerated;
	}
	switch (format) {
	case Integer32: {
	    if (avpType.getEnum() != null && avpType.getEnum().size() > 0) {
		return fillAvpEnumeratedValue(avpType, avp, text);
	    }
	    int value = (new AVP_Integer32(avp)).queryValue();
	    // Writes the value in decimal and then in upper-case hex; for example, -1 prints
	    // "-1[0xFFFFFFFF]".
	    text.append(value);
	    text.append("[0x").append(Integer.toHexString(value).toUpperCase())
		    .append(']');
	}
	    break;
	case Integer64: {
	    if (avpType.getEnum() != null && avpType.getEnum().size() > 0) {
		return fillAvpEnumeratedValue(avpType, avp, text);
	    }
	    long value = (new AVP_Integer64(avp)).queryValue();
	    text.append(value);
	    text.append("[0x").append(Long.toHexString(value).toUpperCase())
		    .append(']');
	}
	    break;
	case Unsigned32: {
	    if (avpType.getEnum() != null && avpType.getEnum().size() > 0) {
		return fillAvpEnumeratedValue(avpType, avp, text);
	    }
	    int value = (new AVP_Unsigned32(avp)).queryValue();
	    text.append(value);
	    text.append("[0x").append(Integer.toHexString(value).toUpperCase())
		    .append(']');
	}
	    break;
	case Unsigned64: {
	    if (avpType.getEnum() != null && avpType.getEnum().size() > 0) {
		return fillAvpEnumeratedValue(avpType, avp, text);
	    }
	    long value = (new AVP_Unsigned64(avp)).queryValue();
	    text.append(value);
	    text.append("[0x").append(Long.toHexString(value).toUpperCase())
		    .append(']');
	}
	    break;
	case Float32: {
	    float value = (new AVP_Float32(avp)).queryValue();
	    text.append(value);
	}
	    break;
	case Float64: {
	    double value = (new AVP_Float64(avp)).queryValue();
	    text.append(value);
	}
	    break;
	case UTF8String: {
	    String value = (new AVP_UTF8String(avp)).queryValue();
	    text.append(value);
	}
	    break;
	case OctetString: {
	    String value = (new AVP_OctetString(avp)).queryValueAsString();
	    text.append(value);
	}
	    break;
	case Grouped: {
	    text.append('\n');
	    // Each member goes on its own line, one tab deeper than its parent. The first member that
	    // fails returns false at once, so the rest of the group is not printed.
	    AVP_Grouped group = new AVP_Grouped(avp);
	    level += 1;
	    AVP[] avps = group.queryAVPs();
	    for (AVP anAvp : avps) {
		if (!fillAVP(text, anAvp, level))
		    return false;
		text.append('\n');
	    }
	}
	    break;

	case Address: {
	    text.append((new AVP_Address(avp)).queryAddress());
	}
	    break;

	case Time: {
	    text.append((new AVP_Time(avp)).queryDate());
	}
	    break;

	case Enumerated: {
	    return fillAvpEnumeratedValue(avpType, avp, text);
	}

	default:
	    // None, and any format without a case, returns false, so the caller prints the hex dump.
	    return false;
	}
	return true;
    }

    /**
     * A matching code prints "value-name", such as "1-NAME". A value with no match prints the bare
     * number and still returns true, so it is not counted as a parse error.
     */
    private boolean fillAvpEnumeratedValue(Avp avpType, AVP avp,
	    StringBuilder text) throws InvalidAVPLengthException {
	int value = (new AVP_Integer32(avp)).queryValue();
	List<EnumType> e = avpType.getEnum();
	for (EnumType enumType : e) {
	    if (enumType.getCode() == value) {
		text.append(value).append('-').append(enumType.getName());
		return true;
	    }
	}
	text.append(value);
	return true;
    }

    public enum AVPDataFormat {
	None, Integer32, Integer64, Unsigned32, Unsigned64, Float32, Float64, UTF8String, OctetString, Grouped, Address, Time, Enumerated
    }

    /**
     * Rebuilds the dump on every call and refreshes both the cache and the result code.
     */
    public String parseToString() {
	_parseResult = 2001;
	_plainText = null;

	StringBuilder text = (new StringBuilder("========== DiameterMessage["));

	fillHeader(text).append("\n");

	if (_commandName == null) {
	    // This is set before the application check, so when both are unknown the final code is
	    // 3007, unless an AVP failure overwrites it later.
	    _parseResult = 3001;
	    text.append("Unknown command ")
		    .append(_message.header().commandCode())
		    .append(" at application ")
		    .append(_message.header().applicationID())
		    .append(" and base application in dicionary!\n");
	}

	if (_application == null) {
	    _parseResult = 3007;
	    text.append("Unknown application ")
		    .append(_message.header().applicationID())
		    .append(" in dicionary,use base application(0) instead!\n");
	    // The field stays null, so a later reparse or checkFormat still reports 3007; fillAVP looks
	    // the AVPs up in the base application.
	}

	text.append("AVPs list:\n");

	fillAVPs(text).append('\n');

	text.append("====================================================");

	// The cache is written only after the whole text has been built.
	_plainText = text.toString();
	return _plainText;
    }

    /**
     * Parses only when no dump is cached; otherwise it reports the code left by the last parse,
     * which may have come from checkFormat.
     */
    public boolean haveParseError() {
	if (_plainText == null)
	    parseToString();
	return _parseResult != 2001;
    }

    public int getLastResult() {
	return _parseResult;
    }

    public void setFailedAVP(AVP_FailedAVP avp) {
	_failedAVP = avp;
    }

    public AVP_FailedAVP getFailedAVP() {
	return _failedAVP;
    }

    /**
     * Passes this object so the dictionary can read the request's message, application and command
     * when it fills in msg.
     */
    public int prepareResponseAVP(Message msg) {
	return _dictionary.copyRequiredAvpFromRequestToResponse(this, msg);
    }

    // get methods

    public Message getMessage() {
	return _message;
    }

    public ApplicationType getApplication() {
	return _application;
    }

    public String getCommandName() {
	return _commandName;
    }
}
