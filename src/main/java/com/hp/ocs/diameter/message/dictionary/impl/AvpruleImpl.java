/*
 * Maps the avprule XML element to an object whose content and attributes come from
 * AvpruleTypeImpl. serializeBody writes the element tag around the inherited namespaces,
 * attributes and body. The nested Unmarshaller reads the element back as a state machine driven by
 * events from an UnmarshallingContext: it matches the opening tag, pushes its attributes, and
 * hands each of maximum, minimum and name to a handler of the parent type. Validation builds a
 * grammar once, keeps it in a static field shared by every instance, and wraps it in a new
 * declaration on each call.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.Avprule;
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
import com.sun.xml.bind.validator.SchemaDeserializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Adds element identity, meaning the tag name and the primary interface, on top of the type
 * binding inherited from AvpruleTypeImpl, so the same content can also be written and read as a
 * standalone avprule element.
 */
public class AvpruleImpl extends AvpruleTypeImpl implements Avprule, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static Class version = (com.hp.ocs.diameter.message.dictionary.impl.JAXBVersion.class);
    /**
     * Built on the first createRawValidator call and reused by all later calls and instances.
     */
    private static Grammar schemaFragment;

    /**
     * Returns the same interface as getPrimaryInterface.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return Avprule.class;
    }

    /**
     * Paired with the local name below, this gives the qualified name that serializeBody writes
     * and that Unmarshaller state 0 matches.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "avprule";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new AvpruleImpl.Unmarshaller(context);
    }

    /**
     * The order of calls matters to the serializer: namespace declarations must be closed before
     * attributes are written, and attributes must be closed before body content. Swapping any of
     * these steps would put output into the wrong part of the tag.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "avprule");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because this element's attributes are already written on its own start tag inside
     * serializeBody. An enclosing element that asks for them therefore adds nothing to its own
     * tag.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Left empty for the same reason as serializeAttributes: the inherited URIs are declared
     * inside serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return Avprule.class;
    }

    /**
     * Each call returns a new declaration, but all of them share the one cached grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    // States: 0 = before <avprule>, 1 = reading attributes, 2 = after attributes, 3 = done
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume the handler at a chosen state, such as 3, instead of the starting
         * state.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * The object being filled is the enclosing AvpruleImpl, not a new instance.
         */
        public Object owner() {
            return AvpruleImpl.this;
        }

        /**
         * In state 1, an element event means attributes may still be pending. The first one found,
         * checked in the order maximum, minimum, name, is consumed, which triggers its attribute
         * events. The element event is then replayed to whatever handler is current. Events that
         * match no case go to the base class.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attributes)
            throws SAXException
        {
            int ___attIdx;
            switch (state) {
                case  1 :
                    ___attIdx = context .getAttribute("", "maximum");
                    if (___attIdx >= 0) {
                        context.consumeAttribute(___attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attributes);
                        return ;
                    }
                    ___attIdx = context .getAttribute("", "minimum");
                    if (___attIdx >= 0) {
                        context.consumeAttribute(___attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attributes);
                        return ;
                    }
                    ___attIdx = context .getAttribute("", "name");
                    if (___attIdx >= 0) {
                        context.consumeAttribute(___attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attributes);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, attributes);
                    return ;
                case  0 :
                    // Compares by identity, so the names from the context must be the same String
                    // instances as these literals, for example interned ones.
                    if ((("avprule" == ___local)&&("" == ___uri))) {
                        // Pushes the attributes so that state 1 can look them up through
                        // context.getAttribute.
                        context.pushAttributes(attributes, false);
                        state = 1;
                        return ;
                    }
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, attributes);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ___attIdx;
            switch (state) {
                case  2 :
                    // Only the matching closing tag in state 2 ends the element. It pops the
                    // attributes pushed on entry, keeping the context stack balanced.
                    if ((("avprule" == ___local)&&("" == ___uri))) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  1 :
                    // A close that arrives while an attribute is still pending is handled like
                    // enterElement: the attribute is consumed first, then the event is forwarded
                    // to the current handler.
                    ___attIdx = context .getAttribute("", "maximum");
                    if (___attIdx >= 0) {
                        context.consumeAttribute(___attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    ___attIdx = context .getAttribute("", "minimum");
                    if (___attIdx >= 0) {
                        context.consumeAttribute(___attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    ___attIdx = context .getAttribute("", "name");
                    if (___attIdx >= 0) {
                        context.consumeAttribute(___attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  3 :
                    // Once the element is done, every later event is passed back to the parent
                    // handler.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    // Each of the three attributes starts the parent type's Unmarshaller on this
                    // same object. The cast selects AvpruleTypeImpl's inner class, and 2 is the
                    // state this handler resumes in when that child returns. For example, with
                    // `<avprule minimum="1">`, state 1 consumes minimum, which arrives here and
                    // spawns the child. When the child returns, this handler resumes in state 2
                    // and waits for the closing tag.
                    if ((("maximum" == ___local)&&("" == ___uri))) {
                        spawnHandlerFromEnterAttribute(((AvpruleTypeImpl) AvpruleImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if ((("minimum" == ___local)&&("" == ___uri))) {
                        spawnHandlerFromEnterAttribute(((AvpruleTypeImpl) AvpruleImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if ((("name" == ___local)&&("" == ___uri))) {
                        spawnHandlerFromEnterAttribute(((AvpruleTypeImpl) AvpruleImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ___attIdx;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    // Uses the same consume-then-forward pattern as the other event methods, in
                    // the same attribute order.
                    ___attIdx = context .getAttribute("", "maximum");
                    if (___attIdx >= 0) {
                        context.consumeAttribute(___attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    ___attIdx = context .getAttribute("", "minimum");
                    if (___attIdx >= 0) {
                        context.consumeAttribute(___attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    ___attIdx = context .getAttribute("", "name");
                    if (___attIdx >= 0) {
                        context.consumeAttribute(___attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in state 1 also consumes a pending attribute first, so the value reaches the
         * handler that owns it.
         */
        public void handleText(String value)
            throws SAXException
        {
            int ___attIdx;
            try {
                switch (state) {
                    case  1 :
                        ___attIdx = context .getAttribute("", "maximum");
                        if (___attIdx >= 0) {
                            context.consumeAttribute(___attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        ___attIdx = context .getAttribute("", "minimum");
                        if (___attIdx >= 0) {
                            context.consumeAttribute(___attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        ___attIdx = context .getAttribute("", "name");
                        if (___attIdx >= 0) {
                            context.consumeAttribute(___attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // Runtime failures while handling text, such as a value the current handler cannot
                // accept, are reported through the context's unexpected-text path instead of
                // propagating directly.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
