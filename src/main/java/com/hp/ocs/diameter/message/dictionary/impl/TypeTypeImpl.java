/*
 * Holds the single type-name attribute value as a String and moves it between XML and this object.
 * Only serializeAttributes writes anything, so an enclosing element's serializer, such as
 * TypeImpl's, must call it between its start-tag steps. The Unmarshaller accepts the value in two
 * ways. Either it pulls the value from attributes already pushed on the context, going straight
 * from state 0 to 3, or it follows separate enterAttribute, text and leaveAttribute events through
 * states 1 and 2. After state 3 every event is handed back to the parent handler.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.TypeType;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallableObject;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingEventHandler;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.Util;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.ValidatableObject;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializable;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TypeTypeImpl
    implements TypeType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Protected so that subclasses and the nested Unmarshaller can write it directly; it stays
     * null until set or parsed, and no method here checks its value.
     */
    protected String _TypeName;
    public final static java.lang.Class version = (JAXBVersion.class);

    public String getTypeName() {
        return _TypeName;
    }

    public void setTypeName(String value) {
        _TypeName = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new TypeTypeImpl.Unmarshaller(context);
    }

    /**
     * No child content belongs to this type, so the body is empty.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes type-name with the current value. If printing fails, the error goes to
     * Util.handlePrintConversionException and endAttribute still runs, so start and end stay
     * paired.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        context.startAttribute("", "type-name");
        try {
            context.text(((String) _TypeName), "TypeName");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return TypeType.class;
    }

    public java.lang.Class getPrimaryInterface() {
        return (TypeType.class);
    }

    /**
     * Built on the first call only and cached in this class's own static field, separate from
     * TypeImpl's.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;

    /**
     * Each state stands for a point in reading the attribute. State 0 means type-name is not yet
     * read, and state 1 means enterAttribute for type-name was seen and its value text is next.
     * State 2 means the value was stored and leaveAttribute is awaited. State 3 means done.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (TypeTypeImpl.this);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // Example: an element event arrives in state 0 with type-name pushed. The value is
            // eaten, state becomes 3, and continue reruns the switch, so the same event reaches
            // the state 3 branch and goes to the parent. Without continue the superclass would
            // receive it.
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "type-name");
                        if (attIdx >= 0) {
                            eatTypeName(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                    case  3 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached when no case returned or continued; the event then goes to the
                // superclass.
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "type-name");
                        if (attIdx >= 0) {
                            eatTypeName(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                    case  3 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    // Here the attribute arrives as events instead of through the pushed attribute
                    // list, so the next text event carries its value.
                    if ((("type-name" == ___local)&&("" == ___uri))) {
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "type-name");
                        if (attIdx >= 0) {
                            eatTypeName(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                    case  2 :
                        // The end of the type-name attribute completes the value read in state 1.
                        if ((("type-name" == ___local)&&("" == ___uri))) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "type-name");
                            if (attIdx >= 0) {
                                eatTypeName(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            break;
                        // In the event path the text is the attribute value; state 2 then waits
                        // for leaveAttribute.
                        case  1 :
                            eatTypeName(value);
                            state = 2;
                            return ;
                        case  3 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the raw text unchanged, with no trimming or conversion. Both the pushed-attribute
         * path and the attribute-event path use it.
         */
        private void eatTypeName(String value)
            throws SAXException
        {
            try {
                _TypeName = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
