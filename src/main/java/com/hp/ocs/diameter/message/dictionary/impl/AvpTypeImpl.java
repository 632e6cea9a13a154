/*
 * Holds one entry of an XML dictionary (numeric code, name, optional vendor id, optional
 * description, mandatory, may-encrypt and protected text, an optional type child, an optional
 * grouped child and a list of enum children) and converts it to and from XML. Setters fill the
 * fields directly, and the inner Unmarshaller fills the same fields from parse events through a
 * numbered state machine that takes attributes in a fixed order and then the type, grouped and
 * enum children. The three serialize methods split writing into a namespace pass, an attribute
 * pass and a child-content pass. All three report a missing code but keep going.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.AvpType;
import com.hp.ocs.diameter.message.dictionary.GroupedType;
import com.hp.ocs.diameter.message.dictionary.TypeType;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallableObject;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingEventHandler;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.ValidatableObject;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializable;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.serializer.Util;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.Element;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AvpTypeImpl implements AvpType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    /**
     * Optional type child. When null, serializeBody writes no type element. The unmarshaller sets
     * it either from a type element or, through state 22, from a TypeTypeImpl built from a
     * type-name attribute.
     */
    protected TypeType _Type;
    /**
     * Set true by setVendorId or by a parsed vendor-id attribute. It separates a vendor id of 0
     * from no vendor id, so serializeAttributes writes vendor-id only when this flag is set.
     */
    protected boolean has_VendorId;
    /**
     * Holds 0 until set; read it together with has_VendorId.
     */
    protected int _VendorId;
    /**
     * Kept exactly as given, with no whitespace handling or value check. Null leaves the
     * may-encrypt attribute out on output.
     */
    protected String _MayEncrypt;
    /**
     * Free text written as the description attribute. Null leaves the attribute out.
     */
    protected String _Description;
    /**
     * Kept verbatim like the other flag strings. Null leaves the protected attribute out.
     */
    protected String _Protected;
    /**
     * Enum children in document order. _getEnum creates the list lazily, so this can stay null;
     * every serialize method treats null as an empty list.
     */
    protected ListImpl _Enum;
    /**
     * Code is required. Each serialize method reports a missing-object error when this flag is
     * false. If reportError returns, serializeAttributes still writes the default value 0 as the
     * code.
     */
    protected boolean has_Code;
    /**
     * Holds 0 until setCode or the unmarshaller supplies a value.
     */
    protected int _Code;
    /**
     * Optional grouped child. The unmarshaller stores a GroupedImpl here from a grouped element,
     * or a GroupedTypeImpl when it reaches state 29.
     */
    protected GroupedType _Grouped;
    /**
     * Written verbatim as the mandatory attribute. Null leaves it out.
     */
    protected String _Mandatory;
    /**
     * Unlike the optional strings, serializeAttributes always writes this as the name attribute,
     * and the unmarshaller treats a missing name attribute as an unmatched event in state 12.
     */
    protected String _Name;
    public final static Class version = JAXBVersion.class;
    /**
     * One grammar shared by every instance. It is built on the first createRawValidator call and
     * reused after that.
     */
    private static Grammar schemaFragment;
    /**
     * Gives the same interface class that getPrimaryInterface returns.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return AvpType.class;
    }

    public TypeType getType() {
        return this._Type;
    }

    /**
     * Replaces the type child. Passing null makes serializeBody skip the type element entirely.
     */
    public void setType(TypeType value) {
        this._Type = value;
    }

    /**
     * Returns 0 both when the vendor id is 0 and when it was never set. has_VendorId tells the two
     * cases apart.
     */
    public int getVendorId() {
        return this._VendorId;
    }

    /**
     * Also marks the vendor id as present, so even setVendorId(0) makes serializeAttributes emit
     * vendor-id="0".
     */
    public void setVendorId(int value) {
        this._VendorId = value;
        this.has_VendorId = true;
    }

    public String getMayEncrypt() {
        return this._MayEncrypt;
    }

    /**
     * No value check: any string, including an empty one, is written back unchanged.
     */
    public void setMayEncrypt(String value) {
        this._MayEncrypt = value;
    }

    public String getDescription() {
        return this._Description;
    }

    public void setDescription(String value) {
        this._Description = value;
    }

    public String getProtected() {
        return this._Protected;
    }

    public void setProtected(String value) {
        this._Protected = value;
    }

    /**
     * Creates the backing list on first use so callers and the unmarshaller can add entries. The
     * serialize methods read _Enum directly and so never force it into existence.
     */
    protected ListImpl _getEnum() {
        if (this._Enum == null) {
            this._Enum = new ListImpl(new ArrayList());
        }
        return this._Enum;
    }

    /**
     * Returns the same list object held by this instance, not a copy. Adding or removing entries
     * changes what serializeBody writes.
     */
    public List getEnum() {
        return _getEnum();
    }

    /**
     * Returns 0 when no code was set; has_Code tells whether the value is real.
     */
    public int getCode() {
        return this._Code;
    }

    /**
     * Marking has_Code here is what stops the serialize methods from reporting Code as missing.
     */
    public void setCode(int value) {
        this._Code = value;
        this.has_Code = true;
    }

    public GroupedType getGrouped() {
        return this._Grouped;
    }

    /**
     * Null makes serializeBody skip the grouped element.
     */
    public void setGrouped(GroupedType value) {
        this._Grouped = value;
    }

    public String getMandatory() {
        return this._Mandatory;
    }

    /**
     * Null leaves the mandatory attribute out on output.
     */
    public void setMandatory(String value) {
        this._Mandatory = value;
    }

    public String getName() {
        return this._Name;
    }

    /**
     * Name has no default. If it is never set, serializeAttributes passes null to context.text.
     */
    public void setName(String value) {
        this._Name = value;
    }

    /**
     * Each call returns a fresh handler bound to this instance, so parse events fill this object's
     * fields rather than a new object's.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new AvpTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes child content in a fixed order: type, then grouped, then every enum entry in list
     * order. A child that is itself an Element writes its own tag, so only its body is emitted
     * here. Any other child is wrapped in a type, grouped or enum element with an empty namespace,
     * and is asked for its URIs, attributes and body in that order.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // maxIdx_0 is the number of enum entries. It is 0 when the list was never created, so the
        // loop at the end returns on its first check.
        int idx = 0;
        int maxIdx_0;
        if (this._Enum == null) {
            maxIdx_0 = 0;
        } else {
            maxIdx_0 = this._Enum.size();
        }
        // A missing code is reported here too. Nothing is written for code in this pass, because
        // code is an attribute.
        if (!this.has_Code) {
            context.reportError(Util.createMissingObjectError(this, "Code"));
        }
        if (this._Type != null) {
            // An Element child already carries its own element name, so wrapping it again would
            // nest two tags.
            if (this._Type instanceof Element) {
                context.childAsBody(((JAXBObject) this._Type), "Type");
            } else {
                // The wrapper is opened before the child's URI and attribute passes. Those passes
                // fill this wrapper's start tag, which endNamespaceDecls and endAttributes then
                // close before the body.
                context.startElement("", "type");
                context.childAsURIs(((JAXBObject) this._Type), "Type");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) this._Type), "Type");
                context.endAttributes();
                context.childAsBody(((JAXBObject) this._Type), "Type");
                context.endElement();
            }
        }
        // Same wrapping rule as for the type child, using a grouped element.
        if (this._Grouped != null) {
            if (this._Grouped instanceof Element) {
                context.childAsBody(((JAXBObject) this._Grouped), "Grouped");
            } else {
                context.startElement("", "grouped");
                context.childAsURIs(((JAXBObject) this._Grouped), "Grouped");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) this._Grouped), "Grouped");
                context.endAttributes();
                context.childAsBody(((JAXBObject) this._Grouped), "Grouped");
                context.endElement();
            }
        }
        // The loop returns once idx reaches the entry count. With two entries, idx goes 0, 1, 2
        // and the method returns at 2.
        while (true) {
            if (idx == maxIdx_0) {
                return ;
            }
            // Element entries are written as they stand and advance idx by one.
            if (this._Enum.get(idx) instanceof Element) {
                context.childAsBody(((JAXBObject) this._Enum.get(idx ++)), "Enum");
            } else {
                context.startElement("", "enum");
                // idx_1 and idx_2 are throwaway copies, so the URI and attribute passes read the
                // same entry as the body pass. Only the body call moves idx on to the next entry.
                int idx_1 = idx;
                context.childAsURIs(((JAXBObject) this._Enum.get(idx_1 ++)), "Enum");
                context.endNamespaceDecls();
                int idx_2 = idx;
                context.childAsAttributes(((JAXBObject) this._Enum.get(idx_2 ++)), "Enum");
                context.endAttributes();
                // This post-increment is the single step that advances the loop for a wrapped
                // entry.
                context.childAsBody(((JAXBObject) this._Enum.get(idx ++)), "Enum");
                context.endElement();
            }
        }
    }

    /**
     * Writes this element's own attributes in a fixed order: code, description, mandatory,
     * may-encrypt, name, protected, vendor-id. Code and name are always written. The strings are
     * skipped when null, and vendor-id is skipped unless has_VendorId is set. Children that are
     * Elements then get their attribute pass forwarded; other children write their attributes
     * inside their own wrappers in serializeBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // The index and count serve only the enum loop at the end. They are set up the same way as
        // in serializeBody.
        int idx = 0;
        int maxIdx_0;
        if (this._Enum == null) {
            maxIdx_0 = 0;
        } else {
            maxIdx_0 = this._Enum.size();
        }
        // Code is reported as missing but is still written below, as "0" when it was never set.
        if (!this.has_Code) {
            context.reportError(Util.createMissingObjectError(this, "Code"));
        }
        // Each attribute is bracketed by startAttribute and endAttribute, with its text supplied
        // in between.
        context.startAttribute("", "code");
        try {
            // printInt gives the decimal text, so 263 becomes "263". A failure is handed to the
            // runtime helper together with this object and the context, instead of leaving this
            // method as a plain exception.
            context.text(DatatypeConverter.printInt(this._Code), "Code");
        } catch (Exception e) {
            com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // Optional string attributes are written only when non-null. An empty string is still
        // written as an empty attribute.
        if (this._Description!= null) {
            context.startAttribute("", "description");
            try {
                context.text(this._Description, "Description");
            } catch (Exception e) {
                com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (this._Mandatory!= null) {
            context.startAttribute("", "mandatory");
            try {
                context.text(this._Mandatory, "Mandatory");
            } catch (Exception e) {
                com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (this._MayEncrypt!= null) {
            context.startAttribute("", "may-encrypt");
            try {
                context.text(this._MayEncrypt, "MayEncrypt");
            } catch (Exception e) {
                com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Name is written with no presence check, unlike the optional strings around it.
        context.startAttribute("", "name");
        try {
            context.text(this._Name, "Name");
        } catch (Exception e) {
            com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if (this._Protected!= null) {
            context.startAttribute("", "protected");
            try {
                context.text(this._Protected, "Protected");
            } catch (Exception e) {
                com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Vendor id is tested through has_VendorId, not by value, because 0 is a valid id.
        if (this.has_VendorId) {
            context.startAttribute("", "vendor-id");
            try {
                context.text(DatatypeConverter.printInt(this._VendorId), "VendorId");
            } catch (Exception e) {
                com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Only Element children contribute attributes at this level. Non-Element children get
        // theirs written on their own wrapper by serializeBody.
        if ((this._Type!= null)&&(this._Type instanceof Element)) {
            context.childAsAttributes(((JAXBObject) this._Type), "Type");
        }
        if ((this._Grouped!= null)&&(this._Grouped instanceof Element)) {
            context.childAsAttributes(((JAXBObject) this._Grouped), "Grouped");
        }
        // Steps over every enum entry and forwards only Elements. idx advances in both branches,
        // so the loop ends exactly at maxIdx_0.
        while (idx!= maxIdx_0) {
            if (this._Enum.get(idx) instanceof Element) {
                context.childAsAttributes(((JAXBObject) this._Enum.get(idx ++)), "Enum");
            } else {
                idx += 1;
            }
        }
    }

    /**
     * Namespace pass that mirrors serializeAttributes. It forwards URI declarations only for
     * children that are Elements; the others declare theirs inside the wrappers opened by
     * serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int maxIdx_0;
        if (this._Enum == null) {
            maxIdx_0 = 0;
        } else {
            maxIdx_0 = this._Enum.size();
        }
        if (!this.has_Code) {
            context.reportError(Util.createMissingObjectError(this, "Code"));
        }
        // The type child is tested first, matching the order used in the other two passes.
        if ((this._Type!= null)&&(this._Type instanceof Element)) {
            context.childAsURIs(((JAXBObject) this._Type), "Type");
        }
        if ((this._Grouped!= null)&&(this._Grouped instanceof Element)) {
            context.childAsURIs(((JAXBObject) this._Grouped), "Grouped");
        }
        // Same skip-or-forward walk as in serializeAttributes, with the enum list length as the
        // bound.
        while (idx!= maxIdx_0) {
            if (this._Enum.get(idx) instanceof Element) {
                context.childAsURIs(((JAXBObject) this._Enum.get(idx ++)), "Enum");
            } else {
                idx += 1;
            }
        }
    }

    /**
     * Reports the interface class as the public type for this object.
     */
    public Class getPrimaryInterface() {
        return AvpType.class;
    }

    /**
     * Builds a validator over the grammar for this class.
     */
    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only on the first call and kept in the static field after
        // that.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        // Every call returns a new declaration object around the shared grammar.
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Fills the outer object from parse events. The states run in order: 0 code (required), 3
     * description, 6 mandatory, 9 may-encrypt, 12 name (required), 15 protected, 18 vendor-id,
     * then 21 type, 24 grouped, 25 and 26 enum; state 26 hands control back to the parent. Each
     * attribute uses three states. For code, state 0 becomes 1 on entering the attribute, 1
     * becomes 2 on its text, and 2 becomes 3 on leaving it.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The string argument is passed to the base class as it stands.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------------------------");
        }

        /**
         * Sets state after the delegated constructor runs, so the given start state replaces
         * whatever value that constructor left.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance that the eat methods and the spawned children write into.
         */
        public Object owner() {
            return AvpTypeImpl.this;
        }

        /**
         * Handles the start of a child element. The attribute states 0 to 18 first take any
         * matching attributes still held by the context and advance with continue, so a child
         * element that arrives before those attributes were read still fills them. If the required
         * code or name is absent, the switch breaks and the event goes to the base handler.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // A negative index from getAttribute is treated as an absent attribute throughout this
            // method.
            int idx = 0;
            while (true) {
                switch (state) {
                    // States with no case of their own, such as the in-attribute value states,
                    // pass the event straight to the base handler.
                    default:
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // Code is required, so an absent code breaks out of the switch instead of
                    // skipping ahead.
                    case  0:
                        idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            eatCode(context.eatAttribute(idx));
                            state = 3;
                            continue;
                        } else {
                            break;
                        }
                    case  21:
                        // These == tests only match when the names come in as the same String
                        // instances as the literals, so they depend on the context delivering
                        // interned names. A type element starts a TypeImpl child, and 24 is the
                        // state to resume in once that child is done.
                        if (("type" == ___local)&&("" == ___uri)) {
                            _Type = ((TypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.TypeImpl.class), 24, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("type" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 22;
                            return ;
                        }
                        // Type is optional, so without a type element the handler moves to the
                        // grouped step and retries the same event.
                        state = 24;
                        continue;
                    // May-encrypt is optional, so both branches end in state 12.
                    case  9:
                        idx = context.getAttribute("", "may-encrypt");
                        if (idx >= 0) {
                            eatMayEncrypt(context.eatAttribute(idx));
                            state = 12;
                            continue;
                        } else {
                            state = 12;
                            continue;
                        }
                    // Name is required, so an absent name breaks out to the base handler and
                    // leaves the state at 12.
                    case  12:
                        idx = context.getAttribute("", "name");
                        if (idx >= 0) {
                            eatName(context.eatAttribute(idx));
                            state = 15;
                            continue;
                        } else {
                            break;
                        }
                    // Protected is optional; with or without it the next step is vendor-id.
                    case  15:
                        idx = context.getAttribute("", "protected");
                        if (idx >= 0) {
                            eatProtected(context.eatAttribute(idx));
                            state = 18;
                            continue;
                        } else {
                            state = 18;
                            continue;
                        }
                    // State 22 is reached after a type element's attributes were pushed. If a
                    // type-name attribute is found, it is consumed and the same element event is
                    // re-sent to whatever handler is now current, which may be a child rather than
                    // this one.
                    case  22:
                        idx = context.getAttribute("", "type-name");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    // Vendor id is optional, so the state reaches 21 either way.
                    case  18:
                        idx = context.getAttribute("", "vendor-id");
                        if (idx >= 0) {
                            eatVendorId(context.eatAttribute(idx));
                            state = 21;
                            continue;
                        } else {
                            state = 21;
                            continue;
                        }
                    // A grouped element starts a GroupedImpl child that resumes this handler in
                    // state 25.
                    case  24:
                        if (("grouped" == ___local)&&("" == ___uri)) {
                            _Grouped = ((GroupedImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.GroupedImpl.class), 25, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("grouped" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 29;
                            return ;
                        }
                        // Grouped is optional, so without it the handler moves on to the enum step
                        // and retries the event.
                        state = 25;
                        continue;
                    // The first enum is handled in state 25. Every later one is handled in state
                    // 26, which returns to 26, so any number of enum elements can follow. Each
                    // spawned EnumImpl is appended to the list in document order.
                    case  25:
                        if (("enum" == ___local)&&("" == ___uri)) {
                            _getEnum().add(((EnumImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.EnumImpl.class), 26, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("enum" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 27;
                            return ;
                        }
                        state = 26;
                        continue;
                    // Repeats the enum match for the second and later entries. The resume state
                    // stays 26 so the list can keep growing.
                    case  26:
                        if (("enum" == ___local)&&("" == ___uri)) {
                            _getEnum().add(((EnumImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.EnumImpl.class), 26, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("enum" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 27;
                            return ;
                        }
                        // Any other element after the enum list ends this element's handling. The
                        // same event is handed back to the parent.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // Description is optional, so both branches lead to state 6.
                    case  3:
                        idx = context.getAttribute("", "description");
                        if (idx >= 0) {
                            eatDescription(context.eatAttribute(idx));
                            state = 6;
                            continue;
                        } else {
                            state = 6;
                            continue;
                        }
                    // Mandatory is optional; the next step is may-encrypt either way.
                    case  6:
                        idx = context.getAttribute("", "mandatory");
                        if (idx >= 0) {
                            eatMandatory(context.eatAttribute(idx));
                            state = 9;
                            continue;
                        } else {
                            state = 9;
                            continue;
                        }
                    // Whatever element arrives, a GroupedTypeImpl child is created with 30 as the
                    // resume state. The named checks for fixed, required and optional make the
                    // same call as the final fallback.
                    case  29:
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            _Grouped = ((GroupedTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl.class), 30, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            _Grouped = ((GroupedTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl.class), 30, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("required" == ___local)&&("" == ___uri)) {
                            _Grouped = ((GroupedTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl.class), 30, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("required" == ___local)&&("" == ___uri)) {
                            _Grouped = ((GroupedTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl.class), 30, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("optional" == ___local)&&("" == ___uri)) {
                            _Grouped = ((GroupedTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl.class), 30, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("optional" == ___local)&&("" == ___uri)) {
                            _Grouped = ((GroupedTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl.class), 30, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // Covers any element that did not match one of the names above.
                        _Grouped = ((GroupedTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl.class), 30, ___uri, ___local, ___qname, __atts));
                        return ;
                    // State 27 follows a pushed enum element. A code attribute there is consumed,
                    // and the event is re-sent to the current handler, as in state 22.
                    case  27:
                        idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                }
                // Reached by break: the event did not fit this state, so the base handler decides
                // what happens next.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Stores the raw value unchanged, with no whitespace processing, unlike the numeric eat
         * methods.
         */
        private void eatName(String value)
            throws SAXException
        {
            try {
                _Name = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatDescription(String value)
            throws SAXException
        {
            try {
                _Description = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapses whitespace before parsing, so " 263 " gives 263. A value that is not a valid
         * int goes to handleParseConversionException before has_Code is set, so the flag keeps its
         * earlier value.
         */
        private void eatCode(String value)
            throws SAXException
        {
            try {
                // collapse trims the ends and folds inner whitespace runs, so surrounding spaces
                // and line breaks do not break parseInt.
                _Code = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_Code = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatMandatory(String value)
            throws SAXException
        {
            try {
                _Mandatory = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatProtected(String value)
            throws SAXException
        {
            try {
                _Protected = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same parsing as eatCode. has_VendorId becomes true only after a successful parse.
         */
        private void eatVendorId(String value)
            throws SAXException
        {
            try {
                _VendorId = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_VendorId = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * May-encrypt text is kept verbatim, with no conversion step.
         */
        private void eatMayEncrypt(String value)
            throws SAXException
        {
            try {
                _MayEncrypt = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Handles the end of an element. The attribute states take pending attributes as in
         * enterElement. The child states 21, 24 and 25 just advance because those children are
         * optional, and state 26 returns control to the parent, so an end tag after the last child
         * leaves this handler.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx = 0;
            while (true) {
                switch (state) {
                    default:
                        super.leaveElement(___uri, ___local, ___qname);
                        return ;
                    // The same required-code check as in enterElement, so a missing code also
                    // breaks out here.
                    case  0:
                        idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            eatCode(context.eatAttribute(idx));
                            state = 3;
                            continue;
                        } else {
                            break;
                        }
                    // No type child can start on an end event, so the handler skips straight to
                    // grouped.
                    case  21:
                        state = 24;
                        continue;
                    case  9:
                        idx = context.getAttribute("", "may-encrypt");
                        if (idx >= 0) {
                            eatMayEncrypt(context.eatAttribute(idx));
                            state = 12;
                            continue;
                        } else {
                            state = 12;
                            continue;
                        }
                    case  12:
                        idx = context.getAttribute("", "name");
                        if (idx >= 0) {
                            eatName(context.eatAttribute(idx));
                            state = 15;
                            continue;
                        } else {
                            break;
                        }
                    case  15:
                        idx = context.getAttribute("", "protected");
                        if (idx >= 0) {
                            eatProtected(context.eatAttribute(idx));
                            state = 18;
                            continue;
                        } else {
                            state = 18;
                            continue;
                        }
                    // An end event in state 29 still creates a GroupedTypeImpl child, which
                    // resumes this handler in state 30.
                    case  29:
                        _Grouped = ((GroupedTypeImpl) spawnChildFromLeaveElement((com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl.class), 30, ___uri, ___local, ___qname));
                        return ;
                    // Same type-name lookup as in enterElement, with the end event forwarded to
                    // the current handler instead.
                    case  22:
                        idx = context.getAttribute("", "type-name");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  18:
                        idx = context.getAttribute("", "vendor-id");
                        if (idx >= 0) {
                            eatVendorId(context.eatAttribute(idx));
                            state = 21;
                            continue;
                        } else {
                            state = 21;
                            continue;
                        }
                    // After the TypeTypeImpl child built from type-name finishes, the closing type
                    // tag pops the attributes pushed in enterElement and moves on to grouped.
                    case  23:
                        if (("type" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 24;
                            return ;
                        }
                        break;
                    // A closing enum tag pops the pushed attributes and returns to state 26, which
                    // accepts further enum elements.
                    case  28:
                        if (("enum" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 26;
                            return ;
                        }
                        break;
                    // The optional children are passed over in turn: 24 moves to 25, and 25 moves
                    // to 26.
                    case  24:
                        state = 25;
                        continue;
                    case  25:
                        state = 26;
                        continue;
                    // Reaching 26 on an end event means this element is finished, and the parent
                    // receives the event.
                    case  26:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  3:
                        idx = context.getAttribute("", "description");
                        if (idx >= 0) {
                            eatDescription(context.eatAttribute(idx));
                            state = 6;
                            continue;
                        } else {
                            state = 6;
                            continue;
                        }
                    case  6:
                        idx = context.getAttribute("", "mandatory");
                        if (idx >= 0) {
                            eatMandatory(context.eatAttribute(idx));
                            state = 9;
                            continue;
                        } else {
                            state = 9;
                            continue;
                        }
                    // A closing grouped tag pops the pushed attributes and moves to state 25 to
                    // look for enum elements.
                    case  30:
                        if (("grouped" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 25;
                            return ;
                        }
                        break;
                    // Same code-attribute lookup as in enterElement for an enum element whose
                    // attributes were pushed.
                    case  27:
                        idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                }
                // Unmatched end events in the other states go to the base handler.
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles the start of an attribute. A matching name moves from a waiting state to its
         * value state, where handleText reads the value. An optional attribute that does not match
         * skips ahead and retries. For example, a name attribute arriving in state 3 passes
         * through 6 and 9 to 12, which accepts it and moves to 13.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                    // Code must come first: any other attribute in state 0 breaks out to the base
                    // handler.
                    case  0:
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        break;
                    // Optional attributes use continue to fall through to the next step when the
                    // name does not match.
                    case  3:
                        if (("description" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6:
                        if (("mandatory" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    case  9:
                        if (("may-encrypt" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue;
                    // Once past vendor-id, the child states 21, 24 and 25 advance and retry until
                    // state 26 hands the attribute to the parent.
                    case  21:
                        state = 24;
                        continue;
                    // A GroupedTypeImpl child is started for the attribute and resumes this
                    // handler in state 30.
                    case  29:
                        _Grouped = ((GroupedTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl.class), 30, ___uri, ___local, ___qname));
                        return ;
                    // A type-name attribute creates a TypeTypeImpl child stored as _Type. It
                    // resumes here in state 23, where the closing type tag is expected.
                    case  22:
                        if (("type-name" == ___local)&&("" == ___uri)) {
                            _Type = ((TypeTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.TypeTypeImpl.class), 23, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    case  18:
                        if (("vendor-id" == ___local)&&("" == ___uri)) {
                            state = 19;
                            return ;
                        }
                        state = 21;
                        continue;
                    case  24:
                        state = 25;
                        continue;
                    case  25:
                        state = 26;
                        continue;
                    case  26:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    // A code attribute on a pushed enum element creates an EnumTypeImpl. It is
                    // appended to the enum list and resumes in state 28.
                    case  27:
                        if (("code" == ___local)&&("" == ___uri)) {
                            _getEnum().add(((EnumTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.EnumTypeImpl.class), 28, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    // Name is required, so a non-matching attribute in state 12 breaks out to the
                    // base handler.
                    case  12:
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 13;
                            return ;
                        }
                        break;
                    case  15:
                        if (("protected" == ___local)&&("" == ___uri)) {
                            state = 16;
                            return ;
                        }
                        state = 18;
                        continue;
                }
                // Attributes that fit no state go to the base handler.
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles the end of an attribute. The after-value states 2, 5, 8, 11, 14, 17 and 20 move
         * on to the next attribute's waiting state when the matching name closes. The waiting
         * states first take pending attributes from the context, as in the element handlers.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx = 0;
            while (true) {
                switch (state) {
                    default:
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    // Lets a closing attribute event still pick up a code attribute held by the
                    // context.
                    case  0:
                        idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            eatCode(context.eatAttribute(idx));
                            state = 3;
                            continue;
                        } else {
                            break;
                        }
                    case  3:
                        idx = context.getAttribute("", "description");
                        if (idx >= 0) {
                            eatDescription(context.eatAttribute(idx));
                            state = 6;
                            continue;
                        } else {
                            state = 6;
                            continue;
                        }
                    case  6:
                        idx = context.getAttribute("", "mandatory");
                        if (idx >= 0) {
                            eatMandatory(context.eatAttribute(idx));
                            state = 9;
                            continue;
                        } else {
                            state = 9;
                            continue;
                        }
                    case  12:
                        idx = context.getAttribute("", "name");
                        if (idx >= 0) {
                            eatName(context.eatAttribute(idx));
                            state = 15;
                            continue;
                        } else {
                            break;
                        }
                    case  15:
                        idx = context.getAttribute("", "protected");
                        if (idx >= 0) {
                            eatProtected(context.eatAttribute(idx));
                            state = 18;
                            continue;
                        } else {
                            state = 18;
                            continue;
                        }
                    case  21:
                        state = 24;
                        continue;
                    case  9:
                        idx = context.getAttribute("", "may-encrypt");
                        if (idx >= 0) {
                            eatMayEncrypt(context.eatAttribute(idx));
                            state = 12;
                            continue;
                        } else {
                            state = 12;
                            continue;
                        }
                    case  29:
                        _Grouped = ((GroupedTypeImpl) spawnChildFromLeaveAttribute((com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl.class), 30, ___uri, ___local, ___qname));
                        return ;
                    case  22:
                        idx = context.getAttribute("", "type-name");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  18:
                        idx = context.getAttribute("", "vendor-id");
                        if (idx >= 0) {
                            eatVendorId(context.eatAttribute(idx));
                            state = 21;
                            continue;
                        } else {
                            state = 21;
                            continue;
                        }
                    // After code's value was read, its closing event moves the handler to the
                    // description step. A different name breaks out to the base handler.
                    case  2:
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  5:
                        if (("description" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  8:
                        if (("mandatory" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    // Past the attributes, the child states advance in order until state 26
                    // returns control to the parent.
                    case  24:
                        state = 25;
                        continue;
                    case  17:
                        if (("protected" == ___local)&&("" == ___uri)) {
                            state = 18;
                            return ;
                        }
                        break;
                    case  14:
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 15;
                            return ;
                        }
                        break;
                    case  25:
                        state = 26;
                        continue;
                    case  20:
                        if (("vendor-id" == ___local)&&("" == ___uri)) {
                            state = 21;
                            return ;
                        }
                        break;
                    // The parent receives the closing attribute event once this element has
                    // nothing more to accept.
                    case  26:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    // Same code lookup as in the other handlers for a pushed enum element.
                    case  27:
                        idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  11:
                        if (("may-encrypt" == ___local)&&("" == ___uri)) {
                            state = 12;
                            return ;
                        }
                        break;
                }
                // Closing events that match no state go to the base handler.
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles character data. In the value states 1, 4, 7, 10, 13, 16 and 19, the text is the
         * attribute's value: it is stored, and the state moves to the matching after-value state.
         * For example, text "263" in state 1 sets _Code to 263 and the state to 2. Here break only
         * leaves the switch, and the loop then retries with the new state.
         */
        public void handleText(String value)
            throws SAXException
        {
            // As elsewhere, a negative index from getAttribute means the attribute is absent.
            int idx = 0;
            try {
                while (true) {
                    switch (state) {
                        // Unknown states drop the text silently, unlike the other event methods,
                        // which pass such events to the base handler.
                        default:
                            return ;
                        // Text can arrive before the attributes were taken, so each waiting state
                        // first looks for its attribute in the context.
                        case  0:
                            idx = context.getAttribute("", "code");
                            if (idx >= 0) {
                                eatCode(context.eatAttribute(idx));
                                state = 3;
                                break;
                            } else {
                                // With no code attribute, the text is ignored and the state stays
                                // 0.
                                return ;
                            }
                        case  3:
                            idx = context.getAttribute("", "description");
                            if (idx >= 0) {
                                eatDescription(context.eatAttribute(idx));
                                state = 6;
                                break;
                            } else {
                                state = 6;
                                break;
                            }
                        case  6:
                            idx = context.getAttribute("", "mandatory");
                            if (idx >= 0) {
                                eatMandatory(context.eatAttribute(idx));
                                state = 9;
                                break;
                            } else {
                                state = 9;
                                break;
                            }
                        case  12:
                            idx = context.getAttribute("", "name");
                            if (idx >= 0) {
                                eatName(context.eatAttribute(idx));
                                state = 15;
                                break;
                            } else {
                                return ;
                            }
                        case  15:
                            idx = context.getAttribute("", "protected");
                            if (idx >= 0) {
                                eatProtected(context.eatAttribute(idx));
                                state = 18;
                                break;
                            } else {
                                state = 18;
                                break;
                            }
                        // No child can start from plain text, so the child states advance in turn.
                        case  21:
                            state = 24;
                            break;
                        case  9:
                            idx = context.getAttribute("", "may-encrypt");
                            if (idx >= 0) {
                                eatMayEncrypt(context.eatAttribute(idx));
                                state = 12;
                                break;
                            } else {
                                state = 12;
                                break;
                            }
                        // Text in state 29 starts a GroupedTypeImpl child that resumes this
                        // handler in state 30.
                        case  29:
                            _Grouped = ((GroupedTypeImpl) spawnChildFromText((com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl.class), 30, value));
                            return ;
                        // If a type-name attribute is found, it is consumed and the text goes to
                        // the current handler. Otherwise the text is dropped.
                        case  22:
                            idx = context.getAttribute("", "type-name");
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            return ;
                        case  18:
                            idx = context.getAttribute("", "vendor-id");
                            if (idx >= 0) {
                                eatVendorId(context.eatAttribute(idx));
                                state = 21;
                                break;
                            } else {
                                state = 21;
                                break;
                            }
                        // Grouped and the first enum are optional, so text moves past them toward
                        // state 26.
                        case  24:
                            state = 25;
                            break;
                        case  25:
                            state = 26;
                            break;
                        // The code value is parsed here. A bad number is reported through
                        // eatCode's conversion handler, and the state still moves to 2.
                        case  1:
                            eatCode(value);
                            state = 2;
                            return ;
                        // Text after the last child belongs to the parent.
                        case  26:
                            revertToParentFromText(value);
                            return ;
                        case  4:
                            eatDescription(value);
                            state = 5;
                            return ;
                        case  7:
                            eatMandatory(value);
                            state = 8;
                            return ;
                        // Same code-attribute lookup as in state 22, used for a pushed enum
                        // element.
                        case  27:
                            idx = context.getAttribute("", "code");
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            return ;
                        case  16:
                            eatProtected(value);
                            state = 17;
                            return ;
                        case  13:
                            eatName(value);
                            state = 14;
                            return ;
                        case  10:
                            eatMayEncrypt(value);
                            state = 11;
                            return ;
                        // The vendor id is parsed like code, and the next event is expected to
                        // close the vendor-id attribute.
                        case  19:
                            eatVendorId(value);
                            state = 20;
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // Any RuntimeException raised while the text is handled is passed, together with
                // the text, to handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
