/*
 * Holds a dictionary rule made of a name plus optional minimum and maximum integers, and converts
 * it to and from XML attributes. The setters and the inner Unmarshaller write the fields and raise
 * the has_ flags. serializeAttributes reads those flags to decide which numeric attributes to
 * emit. The Unmarshaller is a state machine that takes the attributes in the fixed order maximum,
 * minimum, name, whichever SAX callback arrives, and hands control back to its parent handler once
 * name has been read. createRawValidator builds a schema-based validator from a grammar that all
 * instances share.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.AvpruleType;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallableObject;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingEventHandler;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.Util;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.ValidatableObject;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializable;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An instance is filled either through the setters or by an Unmarshaller from createUnmarshaller,
 * and it is written back out as three attributes with no body.
 */
public class AvpruleTypeImpl implements AvpruleType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    protected String _Name;
    protected int _Maximum;
    protected int _Minimum;
    /**
     * The has_ flags record whether the matching int was really set, since an unset int field
     * reads as 0. The setters and the Unmarshaller only ever set them to true, and nothing here
     * clears them.
     */
    protected boolean has_Maximum;
    protected boolean has_Minimum;
    public final static Class version = (com.hp.ocs.diameter.message.dictionary.impl.JAXBVersion.class);
    /**
     * The grammar is built lazily on the first createRawValidator call and then reused by every
     * instance.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return AvpruleType.class;
    }

    /**
     * Returns 0 when no minimum was ever set, so use isHas_Minimum to tell that case apart from an
     * explicit 0.
     */
    public int getMinimum() {
        return _Minimum;
    }

    /**
     * Setting a value also marks it present, so serializeAttributes will write it.
     */
    public void setMinimum(int value) {
        _Minimum = value;
        has_Minimum = true;
    }

    public int getMaximum() {
        return _Maximum;
    }

    public void setMaximum(int value) {
        _Maximum = value;
        has_Maximum = true;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so parsed values land directly in
     * this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new AvpruleTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Attributes go out in the order maximum, minimum, name, and a numeric one is skipped
        // unless its has_ flag is true. For example, after only setMinimum(1) and setName, just
        // minimum and name are written.
        if (has_Maximum) {
            context.startAttribute("", "maximum");
            // A conversion failure goes to Util.handlePrintConversionException, but endAttribute
            // below still runs, so each startAttribute stays paired with its end.
            try {
                context.text(javax.xml.bind.DatatypeConverter.printInt(_Maximum), "Maximum");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (has_Minimum) {
            context.startAttribute("", "minimum");
            try {
                context.text(javax.xml.bind.DatatypeConverter.printInt(_Minimum), "Minimum");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Name is written on every call with no flag check, unlike the two numeric attributes.
        context.startAttribute("", "name");
        try {
            context.text(_Name, "Name");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return AvpruleType.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only on the first call. Later calls just wrap the cached
        // grammar in a new declaration.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public boolean isHas_Minimum() {
        return has_Minimum;
    }

    public boolean isHas_Maximum() {
        return has_Maximum;
    }

    // States: 0-2 "maximum" attribute, 3-5 "minimum" attribute, 6-8 "name" attribute, 9 done.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets a caller resume the walk at a given state. It runs the public constructor first and
         * then replaces the state.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * Points back at the enclosing instance whose fields this handler fills.
         */
        public Object owner() {
            return AvpruleTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // In states 0, 3 and 6, each attribute is looked up in the context's current attribute
            // set. A non-negative index means it is present, so it is consumed and parsed there. A
            // missing maximum or minimum just moves on to the next slot, but a missing name breaks
            // out to the superclass handler with the state left at 6.
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "maximum");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    // Example: with attributes minimum="1" and name="X" and no maximum, state 0
                    // moves to 3. The minimum is then parsed to 1 with has_Minimum true, state 6
                    // consumes the name, and state 9 hands the event to the parent.
                    case  3 :
                        attIdx = context.getAttribute("", "minimum");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        break;
                    // All three attributes are handled, so the element event is passed back to the
                    // parent handler to process.
                    case  9 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Whitespace is collapsed before parsing, so " 12 " becomes 12. If parsing throws, neither
         * _Minimum nor has_Minimum changes, and the error goes to handleParseConversionException.
         */
        private void eatText1(final String value)
            throws SAXException
        {
            try {
                _Minimum = javax.xml.bind.DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_Minimum = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * The name is stored exactly as received, with no whitespace collapsing or conversion.
         */
        private void eatText2(final String value)
            throws SAXException
        {
            try {
                _Name = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Works like eatText1 but for the maximum. Only a successful parse sets both _Maximum and
         * has_Maximum.
         */
        private void eatText3(final String value)
            throws SAXException
        {
            try {
                _Maximum = javax.xml.bind.DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_Maximum = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Runs the same attribute-consuming walk as enterElement, so an element without child
         * content still gets its attributes read before state 9 returns control to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "maximum");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "minimum");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        break;
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Handles attributes that arrive as separate events. A matching name in state 0, 3 or 6
         * moves to 1, 4 or 7 to wait for its text. A non-matching name skips past the optional
         * maximum or minimum slot. The check compares both the local name and an empty namespace
         * URI using ==.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        if (("maximum" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        if (("minimum" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return;
                        }
                        break;
                    case  9 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * States 2, 5 and 8 close the attribute opened in enterAttribute and move to the next
         * slot. An end event for any other name in those states falls through to the superclass.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "maximum");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  2 :
                        if (("maximum" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "minimum");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  5 :
                        if (("minimum" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return;
                        }
                        break;
                    case  6 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        break;
                    case  8 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return;
                        }
                        break;
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * States 1, 4 and 7 parse the text of the attribute opened by enterAttribute and then wait
         * in 2, 5 or 8 for leaveAttribute. Any RuntimeException from this walk is reported through
         * handleUnexpectedTextException along with the text that caused it.
         */
        public void handleText(final String value)
            throws SAXException
        {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "maximum");
                            if (attIdx >= 0) {
                                eatText3(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        // Example: after enterAttribute for maximum has set state 1, the text "5"
                        // sets _Maximum to 5 and has_Maximum to true. State 2 then expects the end
                        // of the maximum attribute.
                        case  1 :
                            eatText3(value);
                            state = 2;
                            return;
                        case  3 :
                            attIdx = context.getAttribute("", "minimum");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return;
                        case  6 :
                            attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                eatText2(context.eatAttribute(attIdx));
                                state = 9;
                                continue;
                            }
                            break;
                        case  7 :
                            eatText2(value);
                            state = 8;
                            return;
                        case  9 :
                            revertToParentFromText(value);
                            return;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
