/*
 * Holds a dictionary made of a protocol byte, one base application entry, and ordered lists of
 * vendor and application entries, and moves it to and from XML. Writing happens in three passes
 * driven by an XMLSerializer: namespace URIs, then attributes, then body. The body pass emits
 * vendors first, then the base, then applications. Reading happens in the inner Unmarshaller, a
 * numbered-state machine that the unmarshalling context feeds with element, attribute and text
 * events. The machine writes straight into the outer object's fields. The setters, the serializers
 * and the unmarshaller all share those fields and the has_Protocol flag.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.DictionaryType;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Element;

/**
 * Dictionary value object that also implements the runtime interfaces, so the binding runtime can
 * serialize it, build an unmarshaller for it, and validate it against a schema fragment.
 */
public class DictionaryTypeImpl implements DictionaryType, com.sun.xml.bind.JAXBObject, com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallableObject, com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializable, com.hp.ocs.diameter.message.dictionary.impl.runtime.ValidatableObject {

    /**
     * Single base entry, written between the vendors and the applications. The unmarshaller
     * assigns it either a BaseImpl, when it arrives as an element, or an ApplicationTypeImpl, when
     * it is read from the id, name or uri attributes of a base element.
     */
    protected com.hp.ocs.diameter.message.dictionary.ApplicationType _Base;
    /**
     * A byte defaults to 0, so a stored 0 cannot by itself show whether a protocol was ever given;
     * the next field records that.
     */
    protected byte _Protocol;
    /**
     * Set only by setProtocol or by a successful parse in eatText1. Each serializer pass checks it
     * and reports a missing Protocol error when it is false.
     */
    protected boolean has_Protocol;
    /**
     * Stays null until first read through _getApplication. The serializers read its size
     * null-safely, so serializing never creates it.
     */
    protected ListImpl _Application;
    /**
     * Created lazily in the same way as _Application. Entries are VendorImpl elements or
     * VendorTypeImpl values, depending on how the unmarshaller met them.
     */
    protected ListImpl _Vendor;

    public com.hp.ocs.diameter.message.dictionary.ApplicationType getBase() {
        return _Base;
    }

    public void setBase(com.hp.ocs.diameter.message.dictionary.ApplicationType value) {
        _Base = ((com.hp.ocs.diameter.message.dictionary.ApplicationType) value);
    }

    public byte getProtocol() {
        return _Protocol;
    }

    /**
     * Raising the flag here is what stops every later serialize pass from reporting Protocol as
     * missing.
     */
    public void setProtocol(byte value) {
        _Protocol = ((byte) value);
        has_Protocol = true;
    }

    /**
     * Creates the backing list on first call and stores it, so every later call and getApplication
     * return the same list object.
     */
    protected ListImpl _getApplication() {
        if (_Application == null) {
            _Application = new ListImpl(new ArrayList());
        }
        return _Application;
    }

    public List getApplication() {
        return this._getApplication();
    }

    /**
     * Same lazy creation as _getApplication, for the vendor list.
     */
    protected ListImpl _getVendor() {
        if (_Vendor == null) {
            _Vendor = new ListImpl(new ArrayList());
        }
        return _Vendor;
    }

    public List getVendor() {
        return this._getVendor();
    }

    /**
     * Each call builds a new state machine bound to this instance, because owner() returns the
     * enclosing object. Parsed values therefore land in this object's fields.
     */
    public com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
        return new DictionaryTypeImpl.Unmarshaller(context);
    }

    /**
     * Emits child content in the order vendors, base, applications. An entry that is an Element
     * writes its own tag through childAsBody. Any other entry is wrapped in an unqualified vendor,
     * base or application element. For that wrapper it sends URIs, closes the namespace
     * declarations, sends attributes, closes the attributes, and then writes the body, in that
     * fixed order. A missing protocol is reported, and the body is still written.
     */
    public void serializeBody(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        if (!has_Protocol) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Protocol"));
        }
        int idx_Application = 0;
        // Lengths are taken once before the loops. A null list counts as zero entries, so its loop
        // body never runs.
        int len_Application = _Application == null ? 0 : _Application.size();
        int idx_Vendor = 0;
        int len_Vendor = _Vendor == null ? 0 : _Vendor.size();
        // With two vendors, idx_Vendor runs 0 and 1 and then stops when it equals len_Vendor,
        // which is 2.
        for (;idx_Vendor != len_Vendor; ++idx_Vendor) {
            if (_Vendor.get(idx_Vendor) instanceof Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Vendor.get(idx_Vendor)),"Vendor");
            } else {
                context.startElement("","vendor");
                int idx = idx_Vendor;
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Vendor.get(idx)),"Vendor");
                idx = idx_Vendor;
                context.endNamespaceDecls();
                idx = idx_Vendor;
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Vendor.get(idx)),"Vendor");
                context.endAttributes();
                idx = idx_Vendor;
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Vendor.get(idx)),"Vendor");
                context.endElement();
            }
        }
        // The base is emitted after every vendor and before any application, whichever of the two
        // forms it takes.
        if (_Base instanceof Element) {
            context.childAsBody(((com.sun.xml.bind.JAXBObject) _Base),"Base");
        } else {
            context.startElement("","base");
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Base),"Base");
            context.endNamespaceDecls();
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Base),"Base");
            context.endAttributes();
            context.childAsBody(((com.sun.xml.bind.JAXBObject) _Base),"Base");
            context.endElement();
        }
        // Applications go last, each either self-tagged or wrapped in an application element,
        // exactly as vendors are.
        for (;idx_Application != len_Application; ++idx_Application) {
            if (_Application.get(idx_Application) instanceof Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Application.get(idx_Application)),"Application");
            } else {
                context.startElement("","application");
                int idx = idx_Application;
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Application.get(idx)),"Application");
                idx = idx_Application;
                context.endNamespaceDecls();
                idx = idx_Application;
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Application.get(idx)),"Application");
                context.endAttributes();
                idx = idx_Application;
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Application.get(idx)),"Application");
                context.endElement();
            }
        }
    }

    /**
     * Writes the protocol attribute on the current element. It then lets only Element entries add
     * attributes in this pass. Wrapped entries get their attributes inside their own wrapper
     * during serializeBody instead.
     */
    public void serializeAttributes(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        if (!has_Protocol) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Protocol"));
        }
        int idx_Application = 0;
        int len_Application = _Application == null ? 0 : _Application.size();
        int idx_Vendor = 0;
        int len_Vendor = _Vendor == null ? 0 : _Vendor.size();
        // The attribute is written even when has_Protocol is false. In that case the error has
        // already been reported and the default byte 0 prints as "0".
        context.startAttribute("","protocol");
        try {
            // printByte turns the byte into its decimal text, for example -5 becomes "-5".
            context.text(javax.xml.bind.DatatypeConverter.printByte(_Protocol),"Protocol");
        } catch (Exception e) {
            // A print failure goes to the shared handler rather than escaping. endAttribute below
            // still runs, so the attribute is always closed.
            com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // The same vendor, base, application order as the body pass, limited to Element entries.
        for (;idx_Vendor != len_Vendor; ++idx_Vendor) {
            if (_Vendor.get(idx_Vendor) instanceof Element) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Vendor.get(idx_Vendor)),"Vendor");
            }
        }
        if (_Base instanceof Element) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Base),"Base");
        }
        for (;idx_Application != len_Application; ++idx_Application) {
            if (_Application.get(idx_Application) instanceof Element) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Application.get(idx_Application)),"Application");
            }
        }
    }

    /**
     * Declares namespace URIs for the Element entries only, walking vendors, base and applications
     * in body order. Wrapped entries declare theirs inside their wrapper element during
     * serializeBody.
     */
    public void serializeURIs(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        if (!has_Protocol) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Protocol"));
        }
        int idx_Application = 0;
        int len_Application = _Application == null ? 0 : _Application.size();
        int idx_Vendor = 0;
        int len_Vendor = _Vendor == null ? 0 : _Vendor.size();
        for (;idx_Vendor != len_Vendor; ++idx_Vendor) {
            if (_Vendor.get(idx_Vendor) instanceof Element) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Vendor.get(idx_Vendor)),"Vendor");
            }
        }
        if (_Base instanceof Element) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Base),"Base");
        }
        for (;idx_Application != len_Application; ++idx_Application) {
            if (_Application.get(idx_Application) instanceof Element) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Application.get(idx_Application)),"Application");
            }
        }
    }

    /**
     * Reports the public interface type rather than this implementation class.
     */
    public Class getPrimaryInterface() {
        return DictionaryType.class;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return DictionaryType.class;
    }
    public final static java.lang.Class version = (com.hp.ocs.diameter.message.dictionary.impl.JAXBVersion.class);
    /**
     * Shared by all instances and filled on first use by createRawValidator.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * Deserializes the grammar the first time any instance asks and caches it in the static field.
     * Each call still returns a fresh declaration object built over that shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // State machine that rebuilds a dictionary from SAX events: protocol attribute, vendors, base, applications.
    public class Unmarshaller extends com.hp.ocs.diameter.message.dictionary.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
            super(context, "-------------");
        }

        /**
         * Chains to the public constructor and then overrides the state, so the machine starts
         * from the given state.
         */
        protected Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * The object all parsed values are written into.
         */
        public Object owner() {
            return DictionaryTypeImpl.this;
        }

        /**
         * Loops so that a state which consumes something and changes state can re-dispatch the
         * same event, as state 0 does with continue. Unmatched events go to the base class. Names
         * are compared with ==, so matching works only when incoming names are the same String
         * instances as these literals. Example trace: a vendor start tag arrives in state 0, and
         * the protocol attribute "1" is eaten, setting _Protocol to 1 and moving to state 3. The
         * vendor then spawns a child that returns to 4, a base returns to 7, and an application
         * returns to 10.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    case  3 :
                        if (("vendor" == ___local)&&("" == ___uri)) {
                            // The spawned VendorImpl handles the vendor element. When it finishes,
                            // this machine resumes in state 4, where further vendors or the base
                            // may follow.
                            _getVendor().add(((com.hp.ocs.diameter.message.dictionary.impl.VendorImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.VendorImpl.class) ,4,___uri,___local,___qname,__atts)));
                            return ;
                        }
                        if (("vendor" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 11;
                            return ;
                        }
                        break ;
                    case  0 :
                        // The protocol value is read from the attributes the context holds for the
                        // current element. Eating it there removes it, so it is parsed only once
                        // before moving on to the vendors.
                        attIdx = context.getAttribute("","protocol");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue ;
                        }
                        break ;
                    case  4 :
                        if (("vendor" == ___local)&&("" == ___uri)) {
                            _getVendor().add(((com.hp.ocs.diameter.message.dictionary.impl.VendorImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.VendorImpl.class) ,4,___uri,___local,___qname,__atts)));
                            return ;
                        }
                        if (("vendor" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 11;
                            return ;
                        }
                        // The first base element fixes _Base, and when its child finishes the
                        // machine resumes in state 7, where only applications are expected.
                        if (("base" == ___local)&&("" == ___uri)) {
                            _Base = ((com.hp.ocs.diameter.message.dictionary.impl.BaseImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.BaseImpl.class) ,7,___uri,___local,___qname,__atts));
                            return ;
                        }
                        if (("base" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 5;
                            return ;
                        }
                        break ;
                    case  5 :
                        // Reached after a base element's attributes were pushed. The first of id,
                        // name or uri that is present is consumed, and the element event is then
                        // re-sent to whatever handler the context now reports as current instead
                        // of being handled here.
                        attIdx = context.getAttribute("","id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri,___local,___qname,__atts);
                            return ;
                        }
                        attIdx = context.getAttribute("","name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri,___local,___qname,__atts);
                            return ;
                        }
                        attIdx = context.getAttribute("","uri");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri,___local,___qname,__atts);
                            return ;
                        }
                        break ;
                    case  7 :
                        if (("application" == ___local)&&("" == ___uri)) {
                            // Each application element becomes an ApplicationImpl appended to the
                            // list. State 10 is the resume point, which allows any number of
                            // further applications.
                            _getApplication().add(((com.hp.ocs.diameter.message.dictionary.impl.ApplicationImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.ApplicationImpl.class) ,10,___uri,___local,___qname,__atts)));
                            return ;
                        }
                        if (("application" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 8;
                            return ;
                        }
                        break ;
                    case  8 :
                        attIdx = context.getAttribute("","id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri,___local,___qname,__atts);
                            return ;
                        }
                        attIdx = context.getAttribute("","name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri,___local,___qname,__atts);
                            return ;
                        }
                        attIdx = context.getAttribute("","uri");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri,___local,___qname,__atts);
                            return ;
                        }
                        break ;
                    case  10 :
                        if (("application" == ___local)&&("" == ___uri)) {
                            _getApplication().add(((com.hp.ocs.diameter.message.dictionary.impl.ApplicationImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.ApplicationImpl.class) ,10,___uri,___local,___qname,__atts)));
                            return ;
                        }
                        if (("application" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 8;
                            return ;
                        }
                        // In state 10 any element other than application means the dictionary
                        // content has ended. The same event is handed back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  11 :
                        // Vendor wrappers are keyed only by id, unlike the base and application
                        // wrappers, which also accept name and uri.
                        attIdx = context.getAttribute("","id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri,___local,___qname,__atts);
                            return ;
                        }
                        break ;
                    default:
                        break ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Also loops for state 0's protocol re-dispatch. States 6, 9 and 12 close the base,
         * application and vendor wrappers opened through states 5, 8 and 11. Each one pops the
         * attributes pushed on entry, then resumes in state 7, 10 or 4.
         */
        public void leaveElement(String __uri, String __local, String __qname)
            throws org.xml.sax.SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("","protocol");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue ;
                        }
                        break ;
                    case  5 :
                        attIdx = context.getAttribute("","id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(__uri,__local,__qname);
                            return ;
                        }
                        attIdx = context.getAttribute("","name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(__uri,__local,__qname);
                            return ;
                        }
                        attIdx = context.getAttribute("","uri");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(__uri,__local,__qname);
                            return ;
                        }
                        break ;
                    case  9 :
                        // Popping here balances the pushAttributes done when the application
                        // element was entered, keeping the context's attribute stack aligned.
                        if (("application" == __local)&&("" == __uri)) {
                            context.popAttributes();
                            state = 10;
                            return ;
                        }
                        break ;
                    case  8 :
                        attIdx = context.getAttribute("","id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(__uri,__local,__qname);
                            return ;
                        }
                        attIdx = context.getAttribute("","name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(__uri,__local,__qname);
                            return ;
                        }
                        attIdx = context.getAttribute("","uri");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(__uri,__local,__qname);
                            return ;
                        }
                        break ;
                    case  10 :
                        // A closing tag seen in state 10 belongs to the enclosing element, so
                        // control returns to the parent.
                        revertToParentFromLeaveElement(__uri, __local, __qname);
                        return ;
                    case  11 :
                        attIdx = context.getAttribute("","id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(__uri,__local,__qname);
                            return ;
                        }
                        break ;
                    case  12 :
                        // Closing a vendor wrapper returns to state 4, where more vendors or the
                        // base may follow.
                        if (("vendor" == __local)&&("" == __uri)) {
                            context.popAttributes();
                            state = 4;
                            return ;
                        }
                        break ;
                    case  6 :
                        // Closing the base wrapper moves on to state 7, so a second base is not
                        // accepted there.
                        if (("base" == __local)&&("" == __uri)) {
                            context.popAttributes();
                            state = 7;
                            return ;
                        }
                        break ;
                    default:
                        break ;
                }
                super.leaveElement(__uri, __local, __qname);
                return ;
            }
        }

        /**
         * Has no loop because no branch needs to re-dispatch. A protocol attribute in state 0
         * moves to state 1 to wait for its text. In states 5, 8 and 11 the attribute spawns a
         * child that resumes in state 6, 9 or 12. A base child overwrites _Base, while application
         * and vendor children are appended.
         */
        public void enterAttribute(String __uri, String __local, String __qname)
            throws org.xml.sax.SAXException {
            switch (state) {
                case  0 :
                    if (("protocol" == __local)&&("" == __uri)) {
                        state = 1;
                        return ;
                    }
                    break ;
                case  5 :
                    if (("id" == __local)&&("" == __uri)) {
                        // Any of the three attributes yields the same ApplicationTypeImpl for the
                        // base. Whichever arrives, the machine resumes in state 6.
                        _Base = ((com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl.class) ,6,__uri,__local,__qname));
                        return ;
                    }
                    if (("name" == __local)&&("" == __uri)) {
                        _Base = ((com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl.class) ,6,__uri,__local,__qname));
                        return ;
                    }
                    if (("uri" == __local)&&("" == __uri)) {
                        _Base = ((com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl.class) ,6,__uri,__local,__qname));
                        return ;
                    }
                    break ;
                case  8 :
                    if (("id" == __local)&&("" == __uri)) {
                        _getApplication().add(((com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl.class) ,9,__uri,__local,__qname)));
                        return ;
                    }
                    if (("name" == __local)&&("" == __uri)) {
                        _getApplication().add(((com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl.class) ,9,__uri,__local,__qname)));
                        return ;
                    }
                    if (("uri" == __local)&&("" == __uri)) {
                        _getApplication().add(((com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl.class) ,9,__uri,__local,__qname)));
                        return ;
                    }
                    break ;
                case  10 :
                    revertToParentFromEnterAttribute(__uri, __local, __qname);
                    return ;
                case  11 :
                    if (("id" == __local)&&("" == __uri)) {
                        _getVendor().add(((com.hp.ocs.diameter.message.dictionary.impl.VendorTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.VendorTypeImpl.class) ,12,__uri,__local,__qname)));
                        return ;
                    }
                    break ;
                default:
                    break ;
            }
            super.enterAttribute(__uri, __local, __qname);
        }

        /**
         * State 2 is reached only after the protocol text was parsed in handleText. Leaving the
         * protocol attribute there moves on to state 3, where vendors may begin. The other states
         * mirror leaveElement's attribute forwarding.
         */
        public void leaveAttribute(String __uri, String __local, String __qname)
            throws org.xml.sax.SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("","protocol");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue ;
                        }
                        break ;
                    case  2 :
                        if (("protocol" == __local)&&("" == __uri)) {
                            state = 3;
                            return ;
                        }
                        break ;
                    case  5 :
                        attIdx = context.getAttribute("","id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(__uri,__local,__qname);
                            return ;
                        }
                        attIdx = context.getAttribute("","name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(__uri,__local,__qname);
                            return ;
                        }
                        attIdx = context.getAttribute("","uri");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(__uri,__local,__qname);
                            return ;
                        }
                        break ;
                    case  8 :
                        attIdx = context.getAttribute("","id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(__uri,__local,__qname);
                            return ;
                        }
                        attIdx = context.getAttribute("","name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(__uri,__local,__qname);
                            return ;
                        }
                        attIdx = context.getAttribute("","uri");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(__uri,__local,__qname);
                            return ;
                        }
                        break ;
                    case  10 :
                        revertToParentFromLeaveAttribute(__uri, __local, __qname);
                        return ;
                    case  11 :
                        attIdx = context.getAttribute("","id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(__uri,__local,__qname);
                            return ;
                        }
                        break ;
                    default:
                        break ;
                }
                super.leaveAttribute(__uri, __local, __qname);
                return ;
            }
        }

        /**
         * Text is meaningful only in state 1, where it is the protocol attribute's value and moves
         * the machine to state 2. In states with no match, including the default, text is dropped
         * without reaching the base class. Any RuntimeException raised while handling text is
         * passed to the unexpected-text handler instead of propagating.
         */
        public void handleText(String value) throws org.xml.sax.SAXException {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("","protocol");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 3;
                                continue ;
                            }
                            // With no pending protocol attribute, text in state 0 is ignored.
                            return ;
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  5 :
                            attIdx = context.getAttribute("","id");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            attIdx = context.getAttribute("","name");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            attIdx = context.getAttribute("","uri");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            return ;
                        case  8 :
                            attIdx = context.getAttribute("","id");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            attIdx = context.getAttribute("","name");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            attIdx = context.getAttribute("","uri");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            return ;
                        case  10 :
                            revertToParentFromText(value);
                            return ;
                        case  11 :
                            attIdx = context.getAttribute("","id");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            return ;
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Collapses whitespace before parsing, so " 12 " becomes "12" and then the byte 12. A
         * value outside -128..127, or one that is not a number, makes parseByte throw. That goes
         * to the parse-conversion handler, and has_Protocol is then left unchanged, because it is
         * set only after a successful parse.
         */
        private void eatText1(final java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _Protocol = (((byte) javax.xml.bind.DatatypeConverter.parseByte(WhiteSpaceProcessor.collapse( value ))));
                has_Protocol = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
