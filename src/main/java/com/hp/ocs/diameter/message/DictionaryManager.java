package com.hp.ocs.diameter.message;

import com.hp.ocs.diameter.message.MessageDictionary.AVPDataFormat;
import com.hp.ocs.diameter.message.dictionary.AnswerrulesType;
import com.hp.ocs.diameter.message.dictionary.ApplicationType;
import com.hp.ocs.diameter.message.dictionary.Avp;
import com.hp.ocs.diameter.message.dictionary.AvpType;
import com.hp.ocs.diameter.message.dictionary.AvpruleType;
import com.hp.ocs.diameter.message.dictionary.Command;
import com.hp.ocs.diameter.message.dictionary.Dictionary;
import com.hp.ocs.diameter.message.dictionary.GroupedType;
import com.hp.ocs.diameter.message.dictionary.RequestrulesType;
import com.hp.ocs.diameter.message.dictionary.Typedefn;
import com.hp.ocs.diameter.message.dictionary.Vendor;
import com.hp.ocs.diameter.message.dictionary.impl.AvpruleTypeImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/**
 * Dictionary for diameter message,read dictionary.xml to define application,command and AVP
 *
 */
public class DictionaryManager {
    private Logger _logger = Logger.getLogger("com.hp.ocs.diameter");
    /**
     * The instance exists from class load, but its dictionary stays unloaded until the first
     * getInstance() call.
     */
    private static DictionaryManager _manager = new DictionaryManager();
    private Dictionary _dictionary;
    /**
     * Used only to parse String values of Time AVPs in makeAVP. The text must be 14 digits,
     * running from year down to seconds. SimpleDateFormat is not thread-safe, so makeAVP parses
     * while holding its lock.
     */
    private SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Key 0 always holds the base application, which reload puts in last. The first successful
     * reload replaces this map with a HashMap.
     */
    private Map<Integer, DicApplication> _mapCode2DicApplication = new ConcurrentHashMap<Integer, DicApplication>();
    private Map<Integer, Vendor> _mapCode2Vendor = new ConcurrentHashMap<Integer, Vendor>();
    /**
     * Keys are AVPDataFormat constant names upper-cased once in init. toAVPType upper-cases before
     * looking up, so matching ignores case.
     */
    private Map<String, AVPDataFormat> _mapName2AVPDataFormat = new ConcurrentHashMap<String, AVPDataFormat>();
    /**
     * Cache keyed by the exact name passed to avpType, whatever the application. The first
     * application that resolves a name therefore decides the result for every later caller. It is
     * emptied on each reload.
     */
    private Map<String, Avp> _mapLookupAvpName2Type = new ConcurrentHashMap<String, Avp>();

    private DictionaryManager() {}

    /**
     * Get diameter message dictionary manager instance. <br/> Loading diameter dictionary(dictionary.xml) when first called.
     * 
     * @return DictionaryManager instance
     */
    public static synchronized DictionaryManager getInstance() {
        // A failed init leaves _dictionary null, so the next call tries to load again. The
        // instance is returned either way, with empty maps after a failure.
        if (_manager._dictionary == null) {
            if (!_manager.init()) {
                System.out.println("DictionaryManager.getInstance failed!");
            }
        }

        return _manager;
    }

    /**
     * Return diameter dictionary,read from dictionary.xml and unmarsh by JAXB
     * 
     * @return Dictionary instance
     */
    public Dictionary getDictionary() {
        return _dictionary;
    }

    /**
     * Return the Application type define with specified ApplicationId.
     * 
     * @param applicationId Diameter message application id
     * @return null will be returned if invalid application id specified
     * @exception IllegalArgumentException
     */
    public ApplicationType findApplication(int applicationId) throws IllegalArgumentException {
        // Unknown ids only log a warning and return null; no exception is thrown here.
        DicApplication dicApp = _mapCode2DicApplication.get(applicationId);
        if (dicApp == null) {
            _logger.log(Level.WARNING, "Unsupport application id " + applicationId + " in dictionary!");
            return null;
        }

        return dicApp._app;
    }

    /**
     * Find Command define by command code and application
     * 
     * @param dicApp Application instance
     * @param commandCode Command code
     * @return null will be returned if command code is not defined in the application,or base application
     */
    public Command findCommand(ApplicationType dicApp, int commandCode) {
        // Looks in the given application first, then in the base application stored at key 0.
        DicApplication dicApp2 = _mapCode2DicApplication.get((int) dicApp.getId());
        DicCommand dicCmd = dicApp2._mapCode2Command.get(commandCode);

        if (dicCmd == null) {
            dicApp2 = _mapCode2DicApplication.get(0);
            dicCmd = dicApp2._mapCode2Command.get(commandCode);
        }

        if (dicCmd == null) {
            _logger.log(Level.WARNING, "Unsupport command code " + commandCode + " in application " + dicApp.getName()
                    + " and Base application!");
            return null;
        }

        return dicCmd._command;
    }

    /**
     * Get specified Vendor define
     * 
     * @param vendorId Vendor id
     * @return null will be returned if vendor id is not defined
     */
    public Vendor findVendor(int vendorId) {
        Vendor ret = _mapCode2Vendor.get(vendorId);
        if (ret == null) {
            _logger.warning("Unsupport vendor id " + vendorId + " in dictionary!");
        }

        return ret;
    }

    /**
     * Find AVP Type define bu AVP code and vendor id
     * 
     * @param dicApp ApplicationId of application instance
     * @param code AVP code
     * @param vendorId Vendor id of AVP
     * @return null will be returned if AVP is not defined in the application
     */
    public Avp findAvpType(ApplicationType dicApp, int code, int vendorId) {
        return findAvpType(dicApp.getId(), code, vendorId);
    }

    /**
     * Find AVP Type define bu AVP code and vendor id
     * 
     * @param applicationId ApplicationId of application
     * @param code AVP code
     * @param vendorId Vendor id of AVP
     * @return null will be returned if AVP is not defined in the application
     */
    public Avp findAvpType(int applicationId, int code, int vendorId) {
        DicApplication dicApp = _mapCode2DicApplication.get(applicationId);
        // Same key format as DicApplication._mapCode2AvpType, e.g. vendor 5 and code 12 give
        // "5-12".
        String key = vendorId + "-" + code;

        // Find in specified application first, if the dictionary has it
        Avp avp = dicApp == null ? null : dicApp._mapCode2AvpType.get(key);
        if (avp != null) {
            return avp;
        }

        // Find in all applications then
        for (DicApplication dicapp2 : _mapCode2DicApplication.values()) {
            // Skips the application already searched. The others come in map iteration order,
            // which is not defined, so a key present in two applications can resolve to either.
            if (dicApp != null && dicapp2._app == dicApp._app)
                continue;

            avp = dicapp2._mapCode2AvpType.get(key);
            if (avp != null) {
                return avp;
            }
        }

        return null;
    }

    /**
     * Get AVP data format define by ApplicationType instance and AVPType instance
     * 
     * @param dicApp Application instance included the specified AVP type
     * @param avpType AVP type instance
     * @return "None" found if invlaide AVP type,or retrun the AVP data type(see AVPDataFormat)
     */
    public AVPDataFormat findAvpDataFormat(ApplicationType dicApp, AvpType avpType) {
        // A null type and a typeless non-grouped definition both give None, with a warning.
        if (avpType == null) {
            _logger.warning("Unsupport AVP data format,type is null in application " + dicApp.getName() + "!");

            return AVPDataFormat.None;
        }

        if (avpType.getType() == null) {
            if (avpType.getGrouped() != null) {
                return AVPDataFormat.Grouped;
            } else {
                _logger.warning("Unsupport AVP data format,avp " + avpType + " in application " + dicApp.getName() + "!");
            }
            return AVPDataFormat.None;
        }

        // Get all typename of parent type of the found type
        AVPDataFormat ret = AVPDataFormat.None;
        // Walks the typedefn parent chain until a name matches an AVPDataFormat constant. For type
        // A with parent B with parent C, it stops at the first of the three whose name is a
        // constant. The loop ends only when getParentType finds no typedefn or no parent, so the
        // chain must not lead back to itself.
        String findTypeName = avpType.getType().getTypeName();
        while (findTypeName != null) {
            if ((ret = toAVPType(findTypeName)) != AVPDataFormat.None) {
                break;
            }

            findTypeName = getParentType(dicApp, findTypeName);
        }

        if (ret == AVPDataFormat.None) {
            _logger.warning("Unsupport AVP data format,type " + avpType.getName() + " in application " + dicApp.getName() + "!");
        }
        return ret;
    }

    /**
     * Private method by method findAvpDataFormat(ApplicationType dicApp, AvpType avpType).<br/>
     * Check if current type is derived from other type.
     * 
     * @param dicApp
     * @param typeName
     * @return If current is derived from other type,the parent type name will be returned,otherwise "null" returned
     */
    private String getParentType(ApplicationType dicApp, String typeName) {
        // Type names match ignoring case. The given application's typedefns win over any other
        // application's; among the others, the first match in map iteration order is used.
        for (Typedefn type : (List<Typedefn>) dicApp.getTypedefn()) {
            if (type.getTypeName().equalsIgnoreCase(typeName)) {
                return type.getTypeParent();
            }
        }

        for (DicApplication dicApp2 : _mapCode2DicApplication.values()) {
            if (dicApp2._app == dicApp)
                continue;

            for (Typedefn type : (List<Typedefn>) dicApp2._app.getTypedefn()) {
                if (type.getTypeName().equalsIgnoreCase(typeName)) {
                    return type.getTypeParent();
                }
            }
        }

        return null;
    }

    /**
     * Convert AVP type name string to AVPDataForamt enum type
     * 
     * @param avpTypeName AVP type name
     * @return AVPDataFormat.None will be returned if unsupport AVP type name
     */
    private AVPDataFormat toAVPType(String avpTypeName) {
        AVPDataFormat ret = _mapName2AVPDataFormat.get(avpTypeName.toUpperCase());
        if (ret == null) {
            ret = AVPDataFormat.None;
        }
        return ret;
    }

    public ApplicationType getBaseApplication() {
        return _dictionary.getBase();
    }

    /**
     * @see #avpCode(int, String) Find AVP code by AVP name in Base application
     * @param avpName AVP name
     * @return AVP code
     * @exception IllegalArgumentException Invalid AVP name specified
     */
    public int avpCode(String avpName) {
        // -1 is expected to match no application, so the lookup falls back to the base application
        // and then to all others.
        return avpCode(-1, avpName);
    }

    /**
     * Get the VendorID of specified AVP
     * 
     * @param avpName AVP name
     * @return 0 if the AVP is defined in IETF
     * @exception IllegalArgumentException Invalid AVP name specified
     */
    public int avpVendor(String avpName) {
        Avp avp = avpType(-1, avpName);

        if (avp == null) {
            throw new IllegalArgumentException("Can NOT find AVP " + avpName);
        }

        return avp.getVendorId();
    }

    /**
     * Find AVP define by diameter application id and AVP Code
     * 
     * @see #avpCode(String)
     * @param applicationId Diameter message application id
     * @param avpName AVP name
     * @return AVP code will be returned
     * @exception IllegalArgumentException
     */
    public int avpCode(int applicationId, String avpName) {
        Avp avp = avpType(applicationId, avpName);

        if (avp == null) {
            throw new IllegalArgumentException("Can NOT find AVP " + avpName + " in app " + applicationId);
        }

        return avp.getCode();
    }

    /**
     * Return command short name by message instance in IEFT application,such for CCR abbreviation is CC
     * 
     * @param message Diameter message instance
     * @return null will be returned if current diameter message is not defined in Base and specified application
     */
    public String getCommandShortName(Message message) {
        // The file's size and timestamp are checked on every call, so an edited dictionary takes
        // effect here without a restart.
        if (isModified()) {
            reload();
        }

        DicApplication dicApp = _mapCode2DicApplication.get(message.header().applicationID());
        if (dicApp == null) {
            _logger.log(Level.WARNING, "Unsupport application " + message.header().applicationID() + " !");
            // An unknown application gives an empty string, whereas an unknown command gives null.
            return "";
        }

        int cmdCode = message.header().commandCode();
        DicCommand dicCmd = dicApp._mapCode2Command.get(cmdCode);
        if (dicCmd == null) {
            dicApp = _mapCode2DicApplication.get(0);
            dicCmd = dicApp._mapCode2Command.get(cmdCode);
        }

        if (dicCmd == null) {
            _logger.log(Level.WARNING, "Unsupport command code " + cmdCode + " in application " + dicApp._app.getName()
                    + " and Base application!");
            return null;
        }

        // Appends R for requests and A for answers, e.g. short name CC gives CCR or CCA.
        return message.header().isRequest() ? dicCmd._shortName + "R" : dicCmd._shortName + "A";
    }

    /**
     * Make AVP in Base application
     * 
     * @param avpName AVP name
     * @param value AVP value
     * @return The created AVP instance
     * @throws IllegalArgumentException Invalide AVP name or value
     */
    public AVP makeAVP(String avpName, Object value) {
        // Application 0 is the base application.
        return makeAVP(0, avpName, value);
    }

    /**
     * For basic AVP Make
     * 
     * @param applicationId Application id
     * @param avpName AVP name
     * @param value Basic AVP value,or the AVP instance array(AVP[]) for Grouped AVP
     * @return The created AVP instance
     * @throws IllegalArgumentException Invalide AVP name or value
     */
    public AVP makeAVP(int applicationId, String avpName, Object value) {
        // avpType answers from its name cache first, so applicationId only matters the first time
        // a name is looked up.
        Avp avpType = avpType(applicationId, avpName);
        String typeName;

        if (avpType == null) {
            throw new IllegalArgumentException("Can NOT found AVP " + avpName + " in application " + applicationId);
        }

        int vendor = avpType.getVendorId();

        if (avpType.getType() == null) {
            if (avpType.getGrouped() == null) {
                throw new IllegalArgumentException("Can NOT found AVP " + avpName + " Type define in application " + applicationId);
            } else {
                typeName = "Grouped";
            }
        } else {
            typeName = avpType.getType().getTypeName();
        }

        // Only the value "must" (any case) sets the M bit. Any other or missing value leaves it
        // clear.
        boolean isMust = "must".equalsIgnoreCase(avpType.getMandatory());
        AVP avp = null;

        try {
            // Type names are compared to the built-in names only, ignoring case. A typedefn
            // derived from a built-in type matches none of these branches and ends in the
            // exception below, whereas findAvpDataFormat follows parents.
            if ("Grouped".equalsIgnoreCase(typeName)) {
                // value must be an AVP[] here; anything else fails the cast and becomes an
                // IllegalArgumentException in the catch below.
                avp = new AVP_Grouped(avpType.getCode(), vendor, (AVP[]) value);
            } else if ("OctetString".equalsIgnoreCase(typeName) || "DiameterIdentity".equalsIgnoreCase(typeName)) {
                // Null values default per type: an empty string for string types, "0" for numbers,
                // 0 ms since 1970 for Time, loopback for Address.
                if (value == null)
                    value = "";
                avp = new AVP_OctetString(avpType.getCode(), vendor, value.toString());
            } else if ("Unsigned32".equalsIgnoreCase(typeName) || "Enumerated".equalsIgnoreCase(typeName)) {
                if (value == null)
                    value = "0";
                // An Integer is used as is. Any other object is parsed from toString(), so Long 5
                // works but "5.0" or "3000000000" throws NumberFormatException.
                int _value = (value instanceof Integer) ? (Integer) value : Integer.parseInt(value.toString());
                avp = new AVP_Unsigned32(avpType.getCode(), vendor, _value);
            } else if ("Integer32".equalsIgnoreCase(typeName)) {
                if (value == null)
                    value = "0";
                int _value = (value instanceof Integer) ? (Integer) value : Integer.parseInt(value.toString());
                avp = new AVP_Integer32(avpType.getCode(), vendor, _value);
            } else if ("Integer64".equalsIgnoreCase(typeName)) {
                if (value == null)
                    value = "0";
                // Only a Long is taken directly; an Integer 7 goes through toString() and parses
                // to 7L.
                long _value = (value instanceof Long) ? (Long) value : Long.parseLong(value.toString());
                avp = new AVP_Integer64(avpType.getCode(), vendor, _value);
            } else if ("Unsigned64".equalsIgnoreCase(typeName)) {
                if (value == null)
                    value = "0";
                long _value = (value instanceof Long) ? (Long) value : Long.parseLong(value.toString());
                avp = new AVP_Unsigned64(avpType.getCode(), vendor, _value);
            } else if ("Float32".equalsIgnoreCase(typeName)) {
                if (value == null)
                    value = "0";
                // A Float is taken directly; a Double goes through toString() parsing.
                float _value = (value instanceof Float) ? (Float) value : Float.parseFloat(value.toString());
                avp = new AVP_Float32(avpType.getCode(), vendor, _value);
            } else if ("Float64".equalsIgnoreCase(typeName)) {
                if (value == null)
                    value = "0";
                double _value = (value instanceof Double) ? (Double) value : Double.parseDouble(value.toString());
                avp = new AVP_Float64(avpType.getCode(), vendor, _value);
            } else if ("UTF8String".equalsIgnoreCase(typeName)) {
                if (value == null)
                    value = "";
                avp = new AVP_UTF8String(avpType.getCode(), vendor, value.toString());
            } else if ("Address".equalsIgnoreCase(typeName)) {
                if (value == null)
                    value = "127.0.0.1";
                // InetAddress.getByName accepts a literal address or a host name. A host name may
                // trigger a DNS lookup and fail with UnknownHostException.
                InetAddress _value = (value instanceof InetAddress) ? (InetAddress) value : InetAddress
                        .getByName(value.toString());
                avp = new AVP_Address(avpType.getCode(), vendor, _value);
            } else if ("Time".equalsIgnoreCase(typeName)) {
                if (value == null)
                    value = 0L;
                Date _value = null;

                // A Date is used as is, a Long as milliseconds since 1970, and anything else is
                // parsed with defaultDateFormat.
                if (value instanceof Date) {
                    _value = (Date) value;
                } else if (value instanceof Long) {
                    _value = new Date((Long) value);
                } else {
                    synchronized (defaultDateFormat) {
                        _value = defaultDateFormat.parse(value.toString());
                    }
                }

                avp = new AVP_Time(avpType.getCode(), vendor, _value);
            }
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Invalide AVP value " + value + " when create AVP " + avpName + ",ERROR:" + e.getMessage(), e);
            throw new IllegalArgumentException("Invalide AVP value " + value + " when create AVP " + avpName + ",ERROR:"
                    + e.getMessage());
        }

        // Reached when the type name matched no branch above.
        if (avp == null) {
            throw new IllegalArgumentException("can NOT Make AVP " + avpName + " Type " + typeName + " in application " + applicationId);
        }
        avp.setMandatory(isMust);

        return avp;
    }

    /**
     * Retrun the AVP define
     * 
     * @param applicationId ApplciationId
     * @param avpName AVP name
     * @return AVP define instance,see com.hp.ocs.diameter.message.dictionary.Avp.
     */
    public Avp avpType(int applicationId, String avpName) {
        // The cache uses the name exactly as given, while application maps use lower case. So
        // "Foo-Bar" and "foo-bar" get separate cache entries for the same definition.
        Avp avpDef = _mapLookupAvpName2Type.get(avpName);
        if (avpDef != null)
            return avpDef;

        if (_mapCode2DicApplication == null) {
            _logger.severe("_mapCode2DicApplication is null");
            return null;
        }

        // Unknown application ids fall back to the base application at key 0.
        DicApplication dicApp = _mapCode2DicApplication.get(applicationId);
        if (dicApp == null) {
            dicApp = _mapCode2DicApplication.get(0);
        }

        if (dicApp == null) {
            _logger.severe("base dicApp is null");
            return null;
        }

        // Names match ignoring case; DicApplication stores them lower-cased.
        String lowerName = avpName.toLowerCase();
        if (dicApp._mapAvpname2Type == null) {
            _logger.severe("_mapAvpname2Type is null");
            return null;
        }

        avpDef = dicApp._mapAvpname2Type.get(lowerName);
        if (avpDef != null) {
            _mapLookupAvpName2Type.put(avpName, avpDef);
            return avpDef;
        }

        if (_mapCode2DicApplication == null) {
            _logger.severe("_mapCode2DicApplication is null");
            return null;
        }
        // Find in all applications then
        for (DicApplication dicapp2 : _mapCode2DicApplication.values()) {
            // Other applications follow in undefined order, and the first match is cached under
            // the given name.
            if (dicapp2._app == dicApp._app)
                continue;

            avpDef = dicapp2._mapAvpname2Type.get(lowerName);
            if (avpDef != null) {
                _mapLookupAvpName2Type.put(avpName, avpDef);
                return avpDef;
            }
        }

        return null;
    }

    /**
     * Copy AVPs from request to response message base on the ABNF rules define of the command
     * 
     * @param fromDict dictionary instance of the request message to be copyed from
     * @param toMessage response message to be filled
     * @return The count of the AVPs copyed by the fixed rules,or a negative value on error
     */
    public int copyRequiredAvpFromRequestToResponse(MessageDictionary fromDict, Message toMessage) {
        // Negative returns mean: -1 no application, -2 no command, -3 the message is an answer.
        int retValue = 0;
        AnswerrulesType answerRule;
        List<AvpruleType> avpRules;
        Message fromMessage = fromDict.getMessage();
        ApplicationType dicApp = fromDict.getApplication();

        if (dicApp == null) {
            _logger.warning("Can NOT find app define for message " + fromDict);
            return -1;
        }

        Command dicCmd = findCommand(dicApp, fromMessage.header().commandCode());
        if (dicCmd == null) {
            _logger.warning("Can NOT find app command define for message " + fromDict);
            return -2;
        }

        if (!fromMessage.header().isRequest()) {
            _logger.log(Level.SEVERE, "Invalid request message " + fromDict, new IllegalArgumentException("ERROR"));
            return -3;
        }

        // Rules come from the answer side of the command, since they describe what the response
        // must hold.
        answerRule = dicCmd.getAnswerrules();

        // Each fixed AVP is copied at most once, only when the response lacks it and the request
        // has it. Only these copies count toward the return value.
        avpRules = answerRule.getFixed() == null ? null : answerRule.getFixed().getAvprule();
        if (avpRules != null) {
            ListIterator<AvpruleType> it = avpRules.listIterator();
            while (it.hasNext()) {
                AvpruleType rule = it.next();

                Avp avpDef = avpType(dicApp.getId(), rule.getName());
                if (avpDef == null) {
                    _logger.warning("Can NOT find AVP define for " + rule.getName() + " in app " + dicApp.getName()
                            + ",Maybe Invalide application.");
                    continue;
                }

                if (toMessage.find(avpDef.getCode(), avpDef.getVendorId()) != null)
                    continue;

                AVP fromAvp = fromMessage.find(avpDef.getCode(), avpDef.getVendorId());
                if (fromAvp == null)
                    continue;

                toMessage.add(fromAvp);
                retValue++;
            }
        }

        avpRules = answerRule.getRequired() == null ? null : answerRule.getRequired().getAvprule();
        if (avpRules != null) {
            for (ListIterator<AvpruleType> it = avpRules.listIterator(); it.hasNext();) {
                AvpruleType rule = it.next();

                Avp avpDef = avpType(dicApp.getId(), rule.getName());
                if (avpDef == null) {
                    _logger.warning("Can NOT find AVP define for " + rule.getName() + " in app " + dicApp.getName()
                            + ",Maybe Invalide application.");
                    continue;
                }

                // Copies request occurrences until the response reaches the rule's minimum. For
                // example, with minimum 2, none in the response and 3 in the request, the first 2
                // are copied. A null from the iterator still uses up one slot, and none of these
                // copies are counted in the return value.
                int toCount = toMessage.count(avpDef.getCode(), avpDef.getVendorId());
                if (toCount < rule.getMinimum()) {
                    Iterator<AVP> rit = fromMessage.iterator(avpDef.getCode(), avpDef.getVendorId());

                    while (toCount < rule.getMinimum() && rit.hasNext()) {
                        AVP fromAvp = rit.next();
                        toCount++;
                        if (fromAvp == null)
                            continue;

                        toMessage.add(fromAvp);
                    }
                }
            }
        }

        return retValue;
    }

    /**
     * Check all avps exist in dictionary and verify ABNF rules and mandatory flag. <br/>
     * Such as:</br> 1) Request is true,the mandatory AVP is true either,such for CCR command
     * 
     * @param dict MessageDictionary instance to be checked
     * @return 2001 (DIAMETER_SUCCESS) will be returned when message validate is success,otherwise the failed result code will be returned.
     */
    int checkByABNF(MessageDictionary dict) {
        // Result codes follow Diameter: 3007 application unsupported, 3001 command unsupported,
        // 2001 success.
        Message message = dict.getMessage();
        ApplicationType app = dict.getApplication();

        if (app == null) {
            return 3007;
        }

        Command cmdType = findCommand(app, message.header().commandCode());
        if (cmdType == null) {
            return 3001;
        }

        // Check mandatory
        int retCode = checkAvpMandatory(dict);
        // Mandatory-bit checks run before the ABNF rules, so a message failing both reports the
        // mandatory failure.
        if (retCode != 2001) {
            return retCode;
        }

        // Check avp id by ABNF
        if (message.header().isRequest()) {
            // Requests are checked against requestrules and answers against answerrules. Absent
            // rule sections are passed as null and skipped.
            RequestrulesType rule = cmdType.getRequestrules();
            return checkByABNFRules(dict, rule.getFixed() == null ? null : rule.getFixed().getAvprule(),
                    rule.getRequired() == null ? null : rule.getRequired().getAvprule(),
                    rule.getOptional() == null ? null : rule.getOptional().getAvprule());
        } else {
            AnswerrulesType rule = cmdType.getAnswerrules();
            return checkByABNFRules(dict, rule.getFixed() == null ? null : rule.getFixed().getAvprule(),
                    rule.getRequired() == null ? null : rule.getRequired().getAvprule(),
                    rule.getOptional() == null ? null : rule.getOptional().getAvprule());
        }
    }

    /**
     * Check if all AVPs defined in dictionary of the message.
     * 
     * @param dict MessageDictionary instance to be checked
     * @param unvalidatedAvps AVPs of the message that will be checked if it is marked as "Must" in dictionary
     * @return 2001 will be return when all mandatory AVPs exist in the message,otherwise error code is returned.
     */
    private int checkAvpMandatory(MessageDictionary dict, List<AVP> unvalidatedAvps) {
        // Walks every AVP, recursing into grouped ones. The first failure stops the walk and is
        // recorded with setFailedAVP.
        ApplicationType app = dict.getApplication();

        for (AVP avp : unvalidatedAvps) {
            Avp avpDef = findAvpType(app, avp.code(), avp.vendorID());

            // An AVP unknown to the dictionary fails with 5001 (AVP unsupported) only when its M
            // bit is set; otherwise it is skipped.
            if (avp.isMandatory() && avpDef == null) {
                _logger.warning("Unsupport mandatory AVP " + avp.vendorID() + "-" + avp.code() + " in app " + app.getName());
                dict.setFailedAVP(new AVP_FailedAVP(avp));

                return 5001;
            }

            if (avpDef == null)
                continue;

            // Children of a grouped AVP are checked before the grouped AVP's own M bit below.
            if (avpDef.getGrouped() != null) {
                AVP_Grouped gavp = null;
                List<AVP> mavps = new LinkedList<AVP>();

                try {
                    gavp = new AVP_Grouped(avp);

                    AVP[] avps = gavp.queryAVPs();
                    for (AVP ia : avps) {
                        mavps.add(ia);
                    }

                    int retCode = checkAvpMandatory(dict, mavps);
                    if (retCode != 2001) {
                        return retCode;
                    }
                } catch (InvalidAVPLengthException ex) {
                    _logger.log(Level.WARNING, "new AVP_Grouped error" + ex.getMessage(), ex);

                    dict.setFailedAVP(new AVP_FailedAVP(avp));
                    // 5014 is invalid AVP length: the grouped payload could not be split into
                    // AVPs.
                    return 5014;
                }
            }

            // A dictionary "must" with the M bit clear gives 5016 (invalid AVP bit combination).
            // An M bit set on an AVP not marked "must" is accepted.
            if ("must".equalsIgnoreCase(avpDef.getMandatory()) && !avp.isMandatory()) {
                dict.setFailedAVP(new AVP_FailedAVP(avp));

                return 5016;
            }
        }

        return 2001;
    }

    /**
     * The overload method to check if AVPs of the message are all defined in dictionary
     * 
     * @param dict
     * @return 2001 will be returned when checking success,otherwise error code will be returned
     */
    private int checkAvpMandatory(MessageDictionary dict) {
        return checkAvpMandatory(dict, dict.getMessage().getAvpList());
    }

    /**
     * 
     * @param dict
     * @param fixedAvps required AVP list to be process first
     * @param requiredAvps required AVP list to be checked
     * @param opionalAvps optional AVP list
     * @return 2001 will be returned if this message checking is sucess,otherwise error code been returned
     */
    private int checkByABNFRules(MessageDictionary dict, List<AvpruleType> fixedAvps, List<AvpruleType> requiredAvps,
            List<AvpruleType> opionalAvps) {
        Message message = dict.getMessage();
        // Working copy. Each rule removes the AVPs it accounts for, and whatever is left at the
        // end is unexpected.
        List<AVP> validateAvps = new LinkedList<AVP>(message.getAvpList());
        ApplicationType app = dict.getApplication();
        int idx = 0;

        // Deal with fixed AVPs
        for (int ii = 0; fixedAvps != null && ii < fixedAvps.size(); ii++) {
            AvpruleType rule = fixedAvps.get(ii);
            Avp avpDef = avpType(app.getId(), rule.getName());
            if (avpDef == null) {
                _logger.warning("Can NOT find AVP define for " + rule.getName() + " in app " + app.getName()
                        + ",Maybe Invalide application.");
                return 3007;
            }

            int count = message.count(avpDef.getCode(), avpDef.getVendorId());
            if (count == 0) {
                // A missing fixed AVP is allowed only when the rule explicitly sets minimum 0.
                // Otherwise the result is 5005 (missing AVP), with an empty AVP of that code and
                // vendor as the failed AVP. Rules must be AvpruleTypeImpl instances for this cast.
                if (!(((AvpruleTypeImpl) rule).isHas_Minimum()) || rule.getMinimum() != 0) {
                    dict.setFailedAVP(new AVP_FailedAVP(new AVP(avpDef.getCode(), avpDef.getVendorId(), new byte[0])));
                    return 5005;
                }
                // An absent AVP takes no position, so the next fixed rule checks the same one.
                continue;
            } else if (count > 1) {
                // A fixed AVP may occur only once; the second occurrence is reported with 5009
                // (occurs too many times).
                Iterator<AVP> it = message.subset(avpDef.getCode(), avpDef.getVendorId()).iterator();

                it.next();
                dict.setFailedAVP(new AVP_FailedAVP(it.next()));

                return 5009;
            }

            // Fixed AVPs must sit at the head of the message in rule order. With fixed rules [A,
            // B], both present, position 0 must be A and position 1 must be B, else the result is
            // 5008 (AVP not allowed).
            AVP checkedAvp = message.get(idx);
            if (avpDef.getCode() != checkedAvp.code() || avpDef.getVendorId() != checkedAvp.vendorID()) {
                dict.setFailedAVP(new AVP_FailedAVP(checkedAvp));
                return 5008;
            }

            validateAvps.remove(checkedAvp);
            idx++;
        }

        // Deal with mandatory AVPs
        if (requiredAvps != null) {
            for (AvpruleType rule : requiredAvps) {
                Avp avpDef = avpType(app.getId(), rule.getName());
                if (avpDef == null) {
                    _logger.warning("Can NOT find AVP define for " + rule.getName() + " in app " + app.getName()
                            + ",Maybe Invalide application.");
                    return 3007;
                }

                int count = message.count(avpDef.getCode(), avpDef.getVendorId());

                // The minimum comes from the rule. A maximum of 0 or below means no upper limit.
                if (count < rule.getMinimum()) {
                    dict.setFailedAVP(new AVP_FailedAVP(new AVP(avpDef.getCode(), avpDef.getVendorId(), new byte[0])));
                    return 5005;
                }

                if (rule.getMaximum() > 0 && count > rule.getMaximum()) {
                    // Skips the allowed occurrences so the first extra one is reported, e.g.
                    // maximum 2 with 3 present reports the third.
                    Iterator<AVP> it = message.subset(avpDef.getCode(), avpDef.getVendorId()).iterator();
                    int maxcount = rule.getMaximum();
                    while (maxcount > 0) {
                        it.next();
                        maxcount--;
                    }

                    dict.setFailedAVP(new AVP_FailedAVP(it.next()));

                    return 5009;
                }

                for (AVP avp : message.subset(avpDef.getCode(), avpDef.getVendorId())) {
                    validateAvps.remove(avp);
                }
            }
        }

        // Deal with optional AVPs
        boolean anyAvpAllowed = false;

        if (opionalAvps != null) {
            for (AvpruleType rule : opionalAvps) {
                // A rule named exactly "AVP" is the ABNF wildcard: it lets any remaining AVPs
                // through instead of rejecting them.
                if ("AVP".equals(rule.getName())) {
                    anyAvpAllowed = true;
                    continue;
                }

                Avp avpDef = avpType(app.getId(), rule.getName());
                if (avpDef == null) {
                    _logger.warning("Can NOT find AVP define for " + rule.getName() + " in app " + app.getName()
                            + ",Maybe Invalide application.");
                    return 3007;
                }

                int count = message.count(avpDef.getCode(), avpDef.getVendorId());
                if (count < rule.getMinimum()) {
                    dict.setFailedAVP(new AVP_FailedAVP(new AVP(avpDef.getCode(), avpDef.getVendorId(), new byte[0])));
                    return 5005;
                }

                if (rule.getMaximum() > 0 && count > rule.getMaximum()) {
                    Iterator<AVP> it = message.subset(avpDef.getCode(), avpDef.getVendorId()).iterator();
                    int maxcount = rule.getMaximum();
                    while (maxcount > 0) {
                        it.next();
                        maxcount--;
                    }

                    dict.setFailedAVP(new AVP_FailedAVP(it.next()));
                    return 5009;
                }

                for (AVP avp : message.subset(avpDef.getCode(), avpDef.getVendorId())) {
                    validateAvps.remove(avp);
                }
            }
        }

        // Only the first leftover AVP is reported: 5001 if the dictionary does not know it, 5008
        // if it is known but not allowed in this command.
        if (!anyAvpAllowed && validateAvps.size() > 0) {
            AVP badAvp = validateAvps.get(0);
            Avp avpDef = findAvpType(app, badAvp.code(), badAvp.vendorID());
            int retCode = 0;

            if (avpDef == null) {
                retCode = 5001;
            } else {
                retCode = 5008;
            }

            dict.setFailedAVP(new AVP_FailedAVP(badAvp));
            return retCode;
        }

        // Grouped AVPs are checked against their own rules only after the whole message has
        // passed, recursing through every nesting level.
        for (AVP avp : message.getAvpList()) {
            Avp avpDef = findAvpType(app, avp.code(), avp.vendorID());
            if (avpDef == null || avpDef.getGrouped() == null) {
                continue;
            }

            try {
                int retCode = checkABNFRulesAVPGroup(dict, avpDef, new AVP_Grouped(avp));

                if (retCode == 2001)
                    continue;

                return retCode;
            } catch (InvalidAVPLengthException ex) {
                _logger.log(Level.WARNING, "new AVP_Grouped error" + ex.getMessage(), ex);

                dict.setFailedAVP(new AVP_FailedAVP(avp));
                return 5014;
            }
        }

        return 2001;
    }

    /**
     * The overload method to process the AVP_Grouped
     * 
     * @param dict
     * @param avpDef
     * @param message
     * @return 2001 will be returns or error code
     */
    private int checkABNFRulesAVPGroup(MessageDictionary dict, Avp avpDef, AVP_Grouped message) {
        ApplicationType app = dict.getApplication();

        GroupedType groupedDef = avpDef.getGrouped();
        List<AvpruleType> fixedAvps = groupedDef.getFixed() == null ? null : groupedDef.getFixed().getAvprule();
        List<AvpruleType> requiredAvps = groupedDef.getRequired() == null ? null : groupedDef.getRequired().getAvprule();
        List<AvpruleType> opionalAvps = groupedDef.getOptional() == null ? null : groupedDef.getOptional().getAvprule();

        // Same checks as checkByABNFRules, applied to the children of one grouped AVP.
        AVP[] checkAvps = message.queryAVPs();
        List<AVP> validateAvps = new LinkedList<AVP>();

        for (AVP avp : checkAvps) {
            validateAvps.add(avp);
        }

        // Deal with fixed AVPs
        int idx = 0;
        for (int ii = 0; fixedAvps != null && ii < fixedAvps.size(); ii++) {
            AvpruleType rule = fixedAvps.get(ii);
            Avp avpType = avpType(app.getId(), rule.getName());
            if (avpType == null) {
                _logger.warning("Can NOT find AVP define for " + rule.getName() + " in app " + app.getName()
                        + ",Maybe Invalide application.");
                return 3007;
            }
            // lastAvp is overwritten on each match, so it ends as the last matching child; that
            // is the one reported below.
            AVP lastAvp = null;
            int count = 0;

            for (AVP avp : checkAvps) {
                if (avpType.getCode() != avp.code() || avpType.getVendorId() != avp.vendorID()) {
                    continue;
                }
                lastAvp = avp;
                count++;
            }

            if (count == 0) {
                if (!(((AvpruleTypeImpl) rule).isHas_Minimum()) || rule.getMinimum() != 0) {
                    dict.setFailedAVP(new AVP_FailedAVP(new AVP(avpType.getCode(), avpType.getVendorId(), new byte[0])));
                    return 5005;
                }
                continue;
            } else if (count > 1) {
                dict.setFailedAVP(new AVP_FailedAVP(lastAvp));
                return 5009;
            }

            // Fixed children must lead the group in rule order, as at message level.
            AVP checkedAvp = checkAvps[idx];
            if (avpType.getCode() != checkedAvp.code() || avpType.getVendorId() != checkedAvp.vendorID()) {
                dict.setFailedAVP(new AVP_FailedAVP(checkedAvp));
                return 5008;
            }

            validateAvps.remove(checkedAvp);
            idx++;
        }

        // Deal with mandatory AVPs
        if (requiredAvps != null) {
            for (AvpruleType rule : requiredAvps) {
                Avp avpType = avpType(app.getId(), rule.getName());
                if (avpType == null) {
                    _logger.warning("Can NOT find AVP define for " + rule.getName() + " in app " + app.getName()
                            + ",Maybe Invalide application.");
                    return 3007;
                }

                AVP lastAvp = null;
                int count = 0;

                for (AVP avp : checkAvps) {
                    if (avpType.getCode() != avp.code() || avpType.getVendorId() != avp.vendorID()) {
                        continue;
                    }
                    lastAvp = avp;
                    count++;
                    // Children are removed while counting, whereas the message-level check removes
                    // them only after the limits pass.
                    validateAvps.remove(avp);
                }

                if (count < rule.getMinimum()) {
                    dict.setFailedAVP(new AVP_FailedAVP(new AVP(avpType.getCode(), avpType.getVendorId(), new byte[0])));
                    return 5005;
                }

                // Reports the last matching child, not the first one over the limit as the
                // message-level check does.
                if (rule.getMaximum() > 0 && count > rule.getMaximum()) {
                    dict.setFailedAVP(new AVP_FailedAVP(lastAvp));
                    return 5009;
                }
            }
        }

        // Deal with optional AVPs
        boolean anyAvpAllowed = false;

        if (opionalAvps != null) {
            for (AvpruleType rule : opionalAvps) {
                if ("AVP".equals(rule.getName())) {
                    anyAvpAllowed = true;
                    continue;
                }

                Avp avpType = avpType(app.getId(), rule.getName());
                if (avpType == null) {
                    _logger.warning("Can NOT find AVP define for " + rule.getName() + " in app " + app.getName()
                            + ",Maybe Invalide application.");
                    return 3007;
                }

                AVP lastAvp = null;
                int count = 0;

                for (AVP avp : checkAvps) {
                    if (avpType.getCode() != avp.code() || avpType.getVendorId() != avp.vendorID()) {
                        continue;
                    }
                    lastAvp = avp;
                    count++;
                    validateAvps.remove(avp);
                }
                if (count < rule.getMinimum()) {
                    dict.setFailedAVP(new AVP_FailedAVP(new AVP(avpType.getCode(), avpType.getVendorId(), new byte[0])));
                    return 5005;
                }

                if (rule.getMaximum() > 0 && count > rule.getMaximum()) {
                    dict.setFailedAVP(new AVP_FailedAVP(lastAvp));
                    return 5009;
                }
            }
        }

        if (!anyAvpAllowed && validateAvps.size() > 0) {
            AVP badAvp = validateAvps.get(0);
            Avp avpType = findAvpType(app, badAvp.code(), badAvp.vendorID());
            int retCode = 0;

            if (avpType == null) {
                retCode = 5001;
            } else {
                retCode = 5008;
            }

            dict.setFailedAVP(new AVP_FailedAVP(badAvp));
            return retCode;
        }

        // Recurses into nested grouped children, so depth follows the message's nesting.
        for (AVP avp : checkAvps) {
            Avp avpType = findAvpType(app, avp.code(), avp.vendorID());
            if (avpType == null || avpType.getGrouped() == null) {
                continue;
            }

            try {
                int retCode = checkABNFRulesAVPGroup(dict, avpType, new AVP_Grouped(avp));

                if (retCode == 2001)
                    continue;

                return retCode;
            } catch (InvalidAVPLengthException ex) {
                _logger.log(Level.WARNING, "new AVP_Grouped error" + ex.getMessage(), ex);

                dict.setFailedAVP(new AVP_FailedAVP(avp));
                return 5014;
            }
        }

        return 2001;
    }

    /**
     * Load diameter dictionary(dictionary.xml) and init DictionaryManager instance.dictionary.xml MUST be in class path.
     * 
     * @return false will be returned if dictionary.xml can NOT be found or an exception happened
     */
    private boolean init() {
        if (_dictionary != null) {
            return true;
        }

        try {
            // Init AVP data format map
            for (AVPDataFormat avpType : AVPDataFormat.values()) {
                _mapName2AVPDataFormat.put(avpType.name().toUpperCase(), avpType);
            }

            URL url = this.getClass().getResource("/dictionary.xml");
            // The file is read and watched through java.io.File, so the resource must be a plain
            // file on the class path. A URL containing '!' points inside an archive and is
            // refused.
            if (url == null || url.toString().indexOf('!') >= 0) {
                _logger.severe("Can NOT load diameter dictonary file:" + "dictionary.xml");
                return false;
            }

            // Non-file URLs fail here and land in the catch below. reload handles its own errors
            // and returns false instead of throwing.
            _dictionaryFile = new File(new URI(url.toString()));
            if (!reload()) {
                return false;
            }
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Can NOT load diameter message dictionary!", e);
            _dictionary = null;

            return false;
        }

        return true;
    }

    /**
     * Load diameter dictionary(dictionary.xml) and init internal data list,such as _mapCode2DicApplication,_mapCode2Vendor and
     * _dictionary. dictionary.xml MUST be in class path.
     * 
     * @return false will be returned if the file is not modified or JAXB exception happened
     */
    private boolean reload() {
        // Returns false without loading when size and timestamp match the last successful load.
        if (!isModified()) {
            return false;
        }

        _logger.info("Loading diameter dictionary file:" + _dictionaryFile.getAbsolutePath() + "...");

        try {
            JAXBContext jc = JAXBContext.newInstance("com.hp.ocs.diameter.message.dictionary");
            Unmarshaller u = jc.createUnmarshaller();
            InputStream is = new FileInputStream(_dictionaryFile);

            Dictionary dictionary;
            try {
                dictionary = (Dictionary) u.unmarshal(is);
            } finally {
                is.close();
            }

            // Init applications
            Map<Integer, DicApplication> mapCode2DicApplication = new HashMap<Integer, DicApplication>();
            Map<Integer, Vendor> mapCode2Vendor = new HashMap<Integer, Vendor>();

            // New maps are filled completely before any field is replaced.
            for (ApplicationType app : (List<ApplicationType>) dictionary.getApplication()) {
                DicApplication dicApp = new DicApplication(app);
                mapCode2DicApplication.put((int) app.getId(), dicApp);
            }

            DicApplication dicApp = new DicApplication(dictionary.getBase());
            // The base application goes in last under key 0, replacing any listed application
            // whose id is 0.
            mapCode2DicApplication.put(0, dicApp);

            // Init vendors
            for (Vendor vd : (List<Vendor>) dictionary.getVendor()) {
                mapCode2Vendor.put(vd.getId(), vd);
            }

            _dictionary = dictionary;
            _mapCode2DicApplication = mapCode2DicApplication;
            _mapCode2Vendor = mapCode2Vendor;

            // Recorded only after a successful parse. On failure the old values stay, so the next
            // isModified() check tries again.
            _lastLoadFileSize = _dictionaryFile.length();
            _lastLoadFileTime = _dictionaryFile.lastModified();

            // Cached lookups point at definitions of the old dictionary, so the cache is emptied
            // after the swap.
            _mapLookupAvpName2Type.clear();
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Load diameter message dictionary failed!", e);

            return false;
        }
        _logger.log(Level.INFO, "Load diameter message dictionary success.");

        return true;
    }

    /**
     * Both start at 0, so the first isModified() is true for any file with non-zero length or
     * timestamp. A missing file reports 0 for both and counts as unmodified.
     */
    private long _lastLoadFileSize;
    private long _lastLoadFileTime;
    private File _dictionaryFile;

    /**
     * An edit that keeps both size and timestamp equal is not detected.
     */
    private boolean isModified() {
        return (_lastLoadFileSize != _dictionaryFile.length() || _lastLoadFileTime != _dictionaryFile.lastModified());
    }

    /**
     * Get AVP value as Integer,and CONVERT AVP value to Integer if possible.<br/> such for AVP "Enumerated" is a Unsigned32 based Type
     * 
     * @param avp AVP instance
     * @return Integer value of the AVP
     * @throws InvalidAVPLengthException
     * @throws IOException
     */
    public int getAvpValueAsInt(AVP avp) throws InvalidAVPLengthException, IOException {
        // Look up in application 4 first, then in all other applications
        Avp avpType = findAvpType(4, avp.code(), avp.vendorID());
        // Only the built-in type names below are recognised; the type name is not resolved through
        // typedefn parents. An unknown or grouped AVP has no type name and ends in the IOException.
        String typeName = avpType == null || avpType.getType() == null ? null : avpType.getType().getTypeName();

        if ("Integer32".equalsIgnoreCase(typeName)) {
            AVP_Integer32 value = new AVP_Integer32(avp);

            return value.queryValue();
        } else if ("Integer64".equalsIgnoreCase(typeName)) {
            AVP_Integer64 value = new AVP_Integer64(avp);

            long oldValue = value.queryValue();
            // Values outside int range, e.g. 3000000000, throw IOException instead of being
            // truncated.
            if (oldValue <= Integer.MAX_VALUE && oldValue >= Integer.MIN_VALUE) {
                return (int) oldValue;
            } else {
                throw new IOException("Overflow while getAvpValue.");
            }
        } else if ("Unsigned64".equalsIgnoreCase(typeName)) {
            AVP_Unsigned64 value = new AVP_Unsigned64(avp);

            long oldValue = value.queryValue();
            // The same signed int range test is applied to the 64-bit unsigned value as read into
            // a long.
            if (oldValue <= Integer.MAX_VALUE && oldValue >= Integer.MIN_VALUE) {
                return (int) oldValue;
            } else {
                throw new IOException("Overflow while getAvpValue.");
            }
        } else if ("Unsigned32".equalsIgnoreCase(typeName) || "Enumerated".equalsIgnoreCase(typeName)) {
            AVP_Unsigned32 value = new AVP_Unsigned32(avp);

            return value.queryValue();
        } else if ("Time".equalsIgnoreCase(typeName)) {
            AVP_Time value = new AVP_Time(avp);

            // Time converts to seconds since 1970, not milliseconds.
            return value.querySecondsSince1970();
        } else {
            throw new IOException("Invalid AVP type " + typeName + " while getAvpValue.");
        }
    }

    /**
     * Get AVP value as Long data.
     * 
     * @see #getAvpValueAsInt(AVP)
     * @param avp AVP instance
     * @return Long value of the AVP
     * @throws InvalidAVPLengthException
     * @throws IOException
     */
    public long getAvpValueAsLong(AVP avp) throws InvalidAVPLengthException, IOException {
        Avp avpType = findAvpType(4, avp.code(), avp.vendorID());
        String typeName = avpType == null || avpType.getType() == null ? null : avpType.getType().getTypeName();

        if ("Integer32".equalsIgnoreCase(typeName)) {
            AVP_Integer32 value = new AVP_Integer32(avp);

            return value.queryValue();
        } else if ("Integer64".equalsIgnoreCase(typeName)) {
            AVP_Integer64 value = new AVP_Integer64(avp);

            return value.queryValue();
        } else if ("Unsigned64".equalsIgnoreCase(typeName)) {
            AVP_Unsigned64 value = new AVP_Unsigned64(avp);

            return value.queryValue();
        } else if ("Unsigned32".equalsIgnoreCase(typeName) || "Enumerated".equalsIgnoreCase(typeName)) {
            AVP_Unsigned32 value = new AVP_Unsigned32(avp);

            // Read unsigned, so 0xFFFFFFFF gives 4294967295, not -1.
            return value.queryValue() & 0xFFFFFFFFL;
        } else if ("Time".equalsIgnoreCase(typeName)) {
            AVP_Time value = new AVP_Time(avp);

            return value.querySecondsSince1970();
        } else {
            throw new IOException("Invalid AVP type " + typeName + " while getAvpValue.");
        }
    }

    /**
     * Get AVP value as Double data.
     * 
     * @see #getAvpValueAsInt(AVP)
     * @param avp AVP instance
     * @return Double value of the AVP
     * @throws InvalidAVPLengthException
     * @throws IOException
     */
    public double getAvpValueAsDouble(AVP avp) throws InvalidAVPLengthException, IOException {
        Avp avpType = findAvpType(4, avp.code(), avp.vendorID());
        String typeName = avpType == null || avpType.getType() == null ? null : avpType.getType().getTypeName();

        if ("Float32".equalsIgnoreCase(typeName)) {
            AVP_Float32 value = new AVP_Float32(avp);

            return value.queryValue();
        } else if ("Float64".equalsIgnoreCase(typeName)) {
            AVP_Float64 value = new AVP_Float64(avp);

            return value.queryValue();
        } else {
            throw new IOException("Invalid AVP type " + typeName + " while getAvpValue.");
        }
    }

    /**
     * Get AVP value as Date data.
     * 
     * @see #getAvpValueAsInt(AVP)
     * @param avp AVP instance
     * @return Date value of the AVP
     * @throws IOException
     */
    public Date getAvpValueAsDate(AVP avp) throws IOException {
        Avp avpType = findAvpType(4, avp.code(), avp.vendorID());
        String typeName = avpType == null || avpType.getType() == null ? null : avpType.getType().getTypeName();

        if ("Time".equalsIgnoreCase(typeName)) {
            AVP_Time value = new AVP_Time(avp);

            return value.queryDate();
        } else {
            throw new IOException("Invalid AVP type " + typeName + " while getAvpValue.");
        }
    }

    /**
     * Get AVP value as IP Address data.
     * 
     * @see #getAvpValueAsInt(AVP)
     * @param avp AVP instance
     * @return IP address of the AVP
     * @throws IOException
     * @throws InvalidAddressTypeException
     * @throws InvalidAVPLengthException
     */
    public InetAddress getAvpValueAsAddress(AVP avp) throws IOException, InvalidAddressTypeException, InvalidAVPLengthException {
        Avp avpType = findAvpType(4, avp.code(), avp.vendorID());
        String typeName = avpType == null || avpType.getType() == null ? null : avpType.getType().getTypeName();

        if ("Address".equalsIgnoreCase(typeName)) {
            AVP_Address value = new AVP_Address(avp);

            return value.queryAddress();
        } else {
            throw new IOException("Invalid AVP type " + typeName + " while getAvpValue.");
        }
    }

    /**
     * Convert AVP value to String no matter what the max value be.
     * 
     * @param avp AVP instance
     * @return String value of the AVP
     * @throws IOException
     * @throws InvalidAVPLengthException
     * @throws InvalidAddressTypeException 
     */
    public String getAvpValueAsString(AVP avp) throws IOException, InvalidAVPLengthException, InvalidAddressTypeException {
        Avp avpType = findAvpType(4, avp.code(), avp.vendorID());
        String typeName = avpType == null || avpType.getType() == null ? null : avpType.getType().getTypeName();

        if ("OctetString".equalsIgnoreCase(typeName) || "DiameterIdentity".equalsIgnoreCase(typeName)) {
            AVP_OctetString value = new AVP_OctetString(avp);

            return value.queryValueAsString();
        } else if ("UTF8String".equalsIgnoreCase(typeName)) {
            AVP_UTF8String value = new AVP_UTF8String(avp);

            return value.queryValue();
        } else if ("Integer32".equalsIgnoreCase(typeName)) {
            AVP_Integer32 value = new AVP_Integer32(avp);

            return String.valueOf(value.queryValue());
        } else if ("Integer64".equalsIgnoreCase(typeName)) {
            AVP_Integer64 value = new AVP_Integer64(avp);

            return String.valueOf(value.queryValue());
        } else if ("Unsigned64".equalsIgnoreCase(typeName)) {
            AVP_Unsigned64 value = new AVP_Unsigned64(avp);

            return String.valueOf(value.queryValue());
        } else if ("Unsigned32".equalsIgnoreCase(typeName) || "Enumerated".equalsIgnoreCase(typeName)) {
            AVP_Unsigned32 value = new AVP_Unsigned32(avp);

            return String.valueOf(value.queryValue() & 0xFFFFFFFFL);
        } else if ("Time".equalsIgnoreCase(typeName)) {
            AVP_Time value = new AVP_Time(avp);

            // Date.toString() uses the JVM default time zone, so the text depends on where it
            // runs.
            return value.queryDate().toString();
        } else if ("Float32".equalsIgnoreCase(typeName)) {
            AVP_Float32 value = new AVP_Float32(avp);

            return String.valueOf(value.queryValue());
        } else if ("Float64".equalsIgnoreCase(typeName)) {
            AVP_Float64 value = new AVP_Float64(avp);

            return String.valueOf(value.queryValue());
        } else if ("Address".equalsIgnoreCase(typeName)) {
            AVP_Address value = new AVP_Address(avp);

            return value.queryAddress().toString();
        } else {
            throw new IOException("Invalid AVP type " + typeName + " while getAvpValue.");
        }
    }
    
    public String getAvpName(AVP avp) {
        // Returns null when no application defines this code and vendor pair.
        Avp avpType = findAvpType(4, avp.code(), avp.vendorID());
        
        if (avpType == null)
            return null;
        
        return avpType.getName();
    }

    /**
     * Pairs a command definition with the abbreviation used by getCommandShortName.
     */
    public class DicCommand {
        Command _command;
        String _shortName;

        DicCommand(Command cmd) {
            _command = cmd;

            // Get the short name
            String cmdName = _command.getName();
            // The short name is the upper-cased first letter of each part split at '-' and spaces,
            // e.g. "Credit-Control" gives "CC".
            StringTokenizer st = new StringTokenizer(cmdName, "- ");

            if (st.countTokens() < 1) {
                _shortName = cmdName.substring(0, 2).toUpperCase();
            } else {
                _shortName = "";
                while (st.hasMoreTokens()) {
                    _shortName += Character.toUpperCase(st.nextToken().charAt(0));
                }
            }
        }
    }

    /**
     * Per-application indexes built once from the dictionary. Within one application, a later
     * command code, vendor-code key or name overwrites an earlier one.
     */
    private class DicApplication {
        ApplicationType _app;
        Map<Integer, DicCommand> _mapCode2Command = new HashMap<Integer, DicCommand>();
        Map<String, Avp> _mapCode2AvpType = new HashMap<String, Avp>();
        Map<String, Avp> _mapAvpname2Type = new HashMap<String, Avp>();

        public DicApplication(ApplicationType app) {
            _app = app;

            for (Command cmdType : (List<Command>) app.getCommand()) {
                _mapCode2Command.put(cmdType.getCode(), new DicCommand(cmdType));
            }

            for (Avp avpType : (List<Avp>) app.getAvp()) {
                // The key is vendor id and code joined by '-', matching findAvpType.
                _mapCode2AvpType.put((avpType.getVendorId() + "-" + avpType.getCode()), avpType);
                // Lower-cased so avpType can match names ignoring case.
                _mapAvpname2Type.put(avpType.getName().toLowerCase(), avpType);
            }
        }
    }
}
