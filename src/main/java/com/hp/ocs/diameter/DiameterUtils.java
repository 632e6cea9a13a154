/*
 * Static helpers for Diameter messages: marking base-protocol AVPs mandatory by code, copying
 * Proxy-Info AVPs, parsing K/M size strings, building session IDs and sleeping. The session-ID
 * parts are class-wide state shared by every caller, which is why makeSessionID is synchronized.
 */
package com.hp.ocs.diameter;

import com.hp.ocs.diameter.message.AVP;
import com.hp.ocs.diameter.message.Message;

public final class DiameterUtils
{
    public static final String LOGGER = "com.hp.ocs.diameter";

    public static final int[] RFC3588_MANDATORY_CODES =
    {
	483, 485, 480, 44, 287, 259, 85, 50, 291, 258, 276, 274, 277,
	25, 293, 283, 273, 300, 55, 297, 298, 257, 299, 272, 264, 296, 278, 280, 284, 33, 292, 261, 262, 268, 285,
	282, 270, 263, 271, 27, 265, 295, 1, 266, 260
    };

    private static final int _sessionIdHigh = (int) (System.currentTimeMillis() / 1000);
    private static int _sessionIdLow = 0;

    /**
     * Only AVPs with vendor ID 0 and a listed code gain the flag. Others keep their current flag,
     * and null entries are skipped.
     */
    public static void setMandatory(final Iterable<AVP> avps, final int[] codes)
    {
	for (final AVP a : avps)
	{
	    if (a == null)
		continue; // Skip missing AVPs.
	    for (final int c : codes)
		if ((a.code() == c) && (a.vendorID() == 0))
		{
		    a.setMandatory(true);
		    break;
		}
	}
    }

    public static void setMandatory_RFC3588(final Message msg)
    {
	setMandatory(msg.avps(), RFC3588_MANDATORY_CODES);
    }

    /**
     * Appends copies made with the AVP copy constructor and leaves AVPs already in dstMsg in
     * place.
     */
    public static void copyProxyInfo(final Message srcMsg, final Message dstMsg)
    {
	// 284 = Proxy-Info
	for (final AVP pi : srcMsg.subset(284))
	    dstMsg.add(new AVP(pi));
    }

    private DiameterUtils()
    {
    }

    /**
     * "4K" gives 4096, "2m" gives 2097152, and "512" gives 512. Null, empty, "5G" or non-numeric
     * input all fall back to defCap. "4096M" wraps the int product to 0 without reaching the
     * catch.
     */
    public static int getCapacityBytes(final String capStr, final int defCap)
    {
	try
	{
	    final char end = Character.toUpperCase(capStr.charAt(capStr.length() - 1));
	    if (Character.isDigit(end))
		return Integer.parseInt(capStr);

	    switch (end)
	    {
	    case 'K':
		return Integer.parseInt(capStr.substring(0, capStr.length() - 1)) * 1024;
	    case 'M':
		return Integer.parseInt(capStr.substring(0, capStr.length() - 1)) * 1024 * 1024;
	    }
	}
	catch (final Exception e)
	{
	}

	return defCap;
    }

    /**
     * Produces "identity;seconds;n". The seconds value is fixed when the class loads, and n starts
     * at 0 and rises by one per call.
     */
    public static synchronized String makeSessionID(final String identity)
    {
        return identity + ";" + _sessionIdHigh + ";" + _sessionIdLow++;
    }
    
    /**
     * An interrupt ends the sleep early and returns normally, without rethrowing.
     */
    public static void sleep(final long delay)
    {
	try { 
	    Thread.sleep(delay); 
	} catch(InterruptedException e) {
	}
    }
}
