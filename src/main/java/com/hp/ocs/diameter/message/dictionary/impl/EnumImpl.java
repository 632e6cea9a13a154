/*
 * Binds the no-namespace element enum to an object whose data is held by EnumTypeImpl, adding
 * serialization as a complete element, validation and unmarshalling. The inner Unmarshaller tracks
 * progress in states 0 to 3. It pushes attributes on the start tag, hands the code attribute to a
 * spawned EnumTypeImpl unmarshaller, pops the attributes on the end tag, and then returns all
 * events to the parent. serializeBody produces the enum tag around the inherited output.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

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
import com.sun.xml.bind.RIElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EnumImpl extends EnumTypeImpl implements com.hp.ocs.diameter.message.dictionary.Enum, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static java.lang.Class version = (JAXBVersion.class);

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * Gives the element name the Unmarshaller tests for when it sees a start or end tag.
     */
    public String ____jaxb_ri____getLocalName() {
        return "enum";
    }

    /**
     * Returns a new handler bound to this instance each time, so parsed values fill this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new EnumImpl.Unmarshaller(context);
    }

    /**
     * The inherited URIs, attributes and body are emitted in the serializer's required order, each
     * section ended before the next begins.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "enum");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Nothing is written from here, so the enum attributes are not duplicated outside the element
     * that serializeBody opens.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return com.hp.ocs.diameter.message.dictionary.Enum.class;
    }

    public java.lang.Class getPrimaryInterface() {
        return (com.hp.ocs.diameter.message.dictionary.Enum.class);
    }

    /**
     * Builds the shared grammar only when the static field is still null and returns a new
     * declaration over it on every call.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Sets the state directly, letting the handler begin past the start tag.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (EnumImpl.this);
        }

        /**
         * String tests use reference equality, so the supplied names must be interned for the
         * literals to match.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  0 :
                    // The enum start tag pushes its attributes so that code can be found in state
                    // 1.
                    if ((("enum" == ___local)&&("" == ___uri))) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                // A remaining code attribute is consumed before the event is processed, and the
                // event is then handed to the context's current handler.
                case  1 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                // Events after the end tag belong to the parent handler.
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  1 :
                    // An end tag still waits behind a pending code attribute.
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    // If code never appeared, state 1 is still active at the end tag, and the
                    // event goes to the base handler.
                    break;
                case  2 :
                    // State 2 follows the return of the spawned handler. The end tag discards the
                    // pushed attribute frame and finishes the element.
                    if ((("enum" == ___local)&&("" == ___uri))) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    // The code attribute spawns the EnumTypeImpl handler on this object, and this
                    // machine resumes in state 2 when that handler reverts.
                    if ((("code" == ___local)&&("" == ___uri))) {
                        spawnHandlerFromEnterAttribute((((EnumTypeImpl) EnumImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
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
            // Follows the same consume-then-forward rule for the leave-attribute event.
            int attIdx;
            switch (state) {
                case  1 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in state 1 flushes a pending code attribute or is dropped. It is also dropped in
         * states 0 and 2, and in state 3 it goes to the parent. A RuntimeException raised here
         * goes to handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    default:
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
