/*
 * Maps an XML element with an integer "code" attribute and a string "name" attribute onto a Java
 * object, in both directions. Reading goes through the inner Unmarshaller, a state machine that
 * parses attribute text and writes it directly into the outer instance's fields. Writing emits the
 * two attributes back, in the order code then name. has_Code records whether code was ever
 * assigned, by setter or by parsing, and each serialize pass checks it. The validator grammar is
 * built on first use and kept in a static field shared by every instance.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.EnumType;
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
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EnumTypeImpl implements EnumType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    /**
     * Defaults to 0 until assigned, so has_Code is what tells an explicit 0 apart from a code that
     * was never set.
     */
    protected int _Code;
    protected boolean has_Code;

    public int getCode() {
        return _Code;
    }

    /**
     * Sets the presence flag as well as the value; nothing in this class ever clears the flag
     * again.
     */
    public void setCode(int value) {
        _Code = value;
        has_Code = true;
    }

    protected String _Name;

    public String getName() {
        return _Name;
    }

    /**
     * Name has no presence flag, so the serialize methods never check whether it was set.
     */
    public void setName(String value) {
        _Name = ((String) value);
    }

    /**
     * Each call builds a fresh handler bound to this instance, so parsed values land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * The element has no body content to write; this pass only checks that code was assigned.
     */
    public void serializeBody(XMLSerializer context)
            throws SAXException {
        if (!has_Code) {
            context.reportError(Util.createMissingObjectError(this, "Code"));
        }
    }

    /**
     * Conversion failures go to the runtime handler instead of propagating, so the serializer
     * still reaches endAttribute and the attribute stays closed. For example, code 42 prints as
     * "42".
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
        if (!has_Code) {
            context.reportError(Util.createMissingObjectError(this, "Code"));
        }
        context.startAttribute("", "code");
        try {
            context.text(DatatypeConverter.printInt(_Code), "Code");
        } catch (Exception e) {
            com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "name");
        try {
            context.text(((String) _Name), "Name");
        } catch (Exception e) {
            com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    /**
     * Only the code presence check runs here.
     */
    public void serializeURIs(XMLSerializer context)
            throws SAXException {
        if (!has_Code) {
            context.reportError(Util.createMissingObjectError(this, "Code"));
        }
    }

    /**
     * Holds the JAXBVersion class as a static reference alongside this implementation.
     */
    public static final Class version = JAXBVersion.class;

    public Class getPrimaryInterface() {
        return (EnumType.class);
    }

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return EnumType.class;
    }

    private static Grammar schemaFragment;

    /**
     * The grammar is deserialized only while the static field is null and is then reused; each
     * call wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize(
                    "");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * States: 0 awaits code, 1 is inside the code attribute, 2 has read the code text, 3 awaits
     * name, 4 is inside the name attribute, 5 has read the name text, 6 is finished and returns
     * events to the parent handler.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller resume parsing at a given state instead of state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }

        public Object owner() {
            return (EnumTypeImpl.this);
        }

        /**
         * Attributes come with the element start, so states 0 and 3 take them from the context's
         * attribute set. The continue re-runs the switch: with code="5" and name="a", one call
         * goes 0 to 3 to 6, then hands the event to the parent. If a required attribute is absent,
         * the break falls through to the superclass.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes $attrs)
                throws SAXException {
            int $ai;
            while (true) {
                switch (this.state) {
                    case  6:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, $attrs);
                        return;
                    case  3:
                        $ai = context.getAttribute("", "name");
                        if ($ai >= 0) {
                            eatText2(context.eatAttribute($ai));
                            this.state = 6;
                            continue;
                        }
                        break;
                    case  0:
                        $ai = context.getAttribute("", "code");
                        if ($ai >= 0) {
                            eatText1(context.eatAttribute($ai));
                            this.state = 3;
                            continue;
                        }
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, $attrs);
                return;
            }
        }

        /**
         * Whitespace is collapsed before parsing, so " 42 " becomes 42. The flag is set only after
         * a successful parse, so bad input leaves has_Code false.
         */
        private void eatText1(String value)
                throws SAXException {
            try {
                EnumTypeImpl.this._Code = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                EnumTypeImpl.this.has_Code = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the text as received, without the whitespace collapsing used for code.
         */
        private void eatText2(String value)
                throws SAXException {
            try {
                EnumTypeImpl.this._Name = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Mirrors enterElement, so an empty element still has its attributes consumed when its end
         * event arrives.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int $ai;
            while (true) {
                switch (this.state) {
                    case  6:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    case  3:
                        $ai = context.getAttribute("", "name");
                        if ($ai >= 0) {
                            eatText2(context.eatAttribute($ai));
                            this.state = 6;
                            continue;
                        }
                        break;
                    case  0:
                        $ai = context.getAttribute("", "code");
                        if ($ai >= 0) {
                            eatText1(context.eatAttribute($ai));
                            this.state = 3;
                            continue;
                        }
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Handles attribute-by-attribute delivery: a matching code moves state 0 to 1, and a
         * matching name moves state 3 to 4. The value itself arrives later in handleText.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            switch (this.state) {
                case  6:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case  3:
                    if (("name" == ___local) && ("" == ___uri)) {
                        this.state = 4;
                        return;
                    }
                    break;
                case  0:
                    if (("code" == ___local) && ("" == ___uri)) {
                        this.state = 1;
                        return;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * After the attribute text is read, leaving code moves 2 to 3 and leaving name moves 5 to
         * 6. States 0 and 3 also pull any remaining attributes from the context, as enterElement
         * does.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int $ai;
            while (true) {
                switch (this.state) {
                    case  6:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case  5:
                        if (("name" == ___local) && ("" == ___uri)) {
                            this.state = 6;
                            return;
                        }
                        break;
                    case  3:
                        $ai = context.getAttribute("", "name");
                        if ($ai >= 0) {
                            eatText2(context.eatAttribute($ai));
                            this.state = 6;
                            continue;
                        }
                        break;
                    case  2:
                        if (("code" == ___local) && ("" == ___uri)) {
                            this.state = 3;
                            return;
                        }
                        break;
                    case  0:
                        $ai = context.getAttribute("", "code");
                        if ($ai >= 0) {
                            eatText1(context.eatAttribute($ai));
                            this.state = 3;
                            continue;
                        }
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * States 1 and 4 take text as the value of the open attribute. States 0 and 3 first drain
         * attributes from the context and loop. If the attribute is absent, or in any other state,
         * the text is ignored. Runtime failures are reported through
         * handleUnexpectedTextException.
         */
        public void handleText(String value) throws SAXException {
            try {
                int $ai;
                while (true) {
                    switch (this.state) {
                        case 6:
                            revertToParentFromText(value);
                            return;
                        case 4:
                            eatText2(value);
                            state = 5;
                            return;
                        case 3:
                            $ai = context.getAttribute("", "name");
                            if ($ai >= 0) {
                                eatText2(context.eatAttribute($ai));
                                this.state = 6;
                                continue;
                            }
                            return;
                        case 1:
                            eatText1(value);
                            state = 2;
                            return;
                        case 0:
                            $ai = context.getAttribute("", "code");
                            if ($ai >= 0) {
                                eatText1(context.eatAttribute($ai));
                                this.state = 3;
                                continue;
                            }
                            return;
                        default:
                            return;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
    }

}
