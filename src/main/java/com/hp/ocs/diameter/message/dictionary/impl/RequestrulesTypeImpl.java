/*
 * Maps an XML element that holds up to three children, fixed, required and optional, onto a Java
 * object, reading it from SAX-style events and writing it back. Serialization writes the children
 * in the order fixed, required, optional. A child that is itself a javax.xml.bind.Element writes
 * only its body; any other child is wrapped in a no-namespace element named after it. Reading goes
 * through the inner Unmarshaller, a state machine driven by a shared UnmarshallingContext that
 * fills the three fields as matching elements arrive. Validation builds a document declaration
 * from a static grammar that is loaded on first use and shared by all instances.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.FixedType;
import com.hp.ocs.diameter.message.dictionary.OptionalType;
import com.hp.ocs.diameter.message.dictionary.RequestrulesType;
import com.hp.ocs.diameter.message.dictionary.RequiredType;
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
import com.sun.xml.bind.validator.SchemaDeserializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implementation of RequestrulesType
 */
public class
    RequestrulesTypeImpl
    implements RequestrulesType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Each of these three child slots may be null; the serialize methods skip a null slot, and the
     * unmarshaller leaves a slot null when its element never appears.
     */
    protected RequiredType _Required;
    protected FixedType _Fixed;
    protected OptionalType _Optional;
    public final static Class version = (JAXBVersion.class);
    /**
     * Shared by every instance; it stays null until the first createRawValidator call and is kept
     * after that.
     */
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return RequestrulesType.class;
    }

    public RequiredType getRequired() {
        return _Required;
    }

    /**
     * Stores the value as given; passing null removes the required child from later serialized
     * output.
     */
    public void setRequired(RequiredType value) {
        _Required = value;
    }

    public FixedType getFixed() {
        return _Fixed;
    }

    public void setFixed(FixedType value) {
        _Fixed = value;
    }

    public OptionalType getOptional() {
        return _Optional;
    }

    public void setOptional(OptionalType value) {
        _Optional = value;
    }

    /**
     * A new handler is created per call and bound to this instance, so what it unmarshals is
     * written into this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new RequestrulesTypeImpl.Unmarshaller(context);
    }

    /**
     * The children are written as fixed, then required, then optional, which is the same order the
     * Unmarshaller walks through states 0, 1 and 2 when reading.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        if (_Fixed!= null) {
            // A child that implements javax.xml.bind.Element writes its own tag, so only its body
            // is requested here; otherwise this method writes the wrapping tag around it.
            if (_Fixed instanceof javax.xml.bind.Element) {
                context.childAsBody(((JAXBObject) _Fixed), "Fixed");
            } else {
                // The calls must stay in this order for the serializer: start tag, namespace URIs,
                // end of namespace declarations, attributes, end of attributes, body, end tag.
                context.startElement("", "fixed");
                context.childAsURIs(((JAXBObject) _Fixed), "Fixed");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) _Fixed), "Fixed");
                context.endAttributes();
                context.childAsBody(((JAXBObject) _Fixed), "Fixed");
                context.endElement();
            }
        }
        if (_Required!= null) {
            if (_Required instanceof javax.xml.bind.Element) {
                context.childAsBody(((JAXBObject) _Required), "Required");
            } else {
                context.startElement("", "required");
                context.childAsURIs(((JAXBObject) _Required), "Required");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) _Required), "Required");
                context.endAttributes();
                context.childAsBody(((JAXBObject) _Required), "Required");
                context.endElement();
            }
        }
        if (_Optional!= null) {
            if (_Optional instanceof javax.xml.bind.Element) {
                context.childAsBody(((JAXBObject) _Optional), "Optional");
            } else {
                context.startElement("", "optional");
                context.childAsURIs(((JAXBObject) _Optional), "Optional");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) _Optional), "Optional");
                context.endAttributes();
                context.childAsBody(((JAXBObject) _Optional), "Optional");
                context.endElement();
            }
        }
    }

    /**
     * Asks only element-typed children for attributes; a wrapped child's attributes are emitted
     * inside its wrapper in serializeBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (_Fixed!= null) {
            if (_Fixed instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((JAXBObject) _Fixed), "Fixed");
            }
        }
        if (_Required!= null) {
            if (_Required instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((JAXBObject) _Required), "Required");
            }
        }
        if (_Optional!= null) {
            if (_Optional instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((JAXBObject) _Optional), "Optional");
            }
        }
    }

    /**
     * Like serializeAttributes, this collects namespace URIs only from children that implement
     * javax.xml.bind.Element; wrapped children declare theirs in serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        if (_Fixed!= null) {
            if (_Fixed instanceof javax.xml.bind.Element) {
                context.childAsURIs(((JAXBObject) _Fixed), "Fixed");
            }
        }
        if (_Required!= null) {
            if (_Required instanceof javax.xml.bind.Element) {
                context.childAsURIs(((JAXBObject) _Required), "Required");
            }
        }
        if (_Optional!= null) {
            if (_Optional instanceof javax.xml.bind.Element) {
                context.childAsURIs(((JAXBObject) _Optional), "Optional");
            }
        }
    }

    public Class getPrimaryInterface() {
        return RequestrulesType.class;
    }

    /**
     * The grammar is deserialized once and cached in the static field, but each call returns a new
     * REDocumentDeclaration over it.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Its states are: 0, 1 and 2 wait for fixed, required and optional; 8, 6 and 3 are inside one
     * of those wrappers before its avprule; 9, 7 and 4 come after that avprule; 5 means all slots
     * are done.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets a caller resume the machine partway; the base constructor runs first and startState
         * then replaces its state.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Gives the enclosing object to the runtime, so that child handlers attach their results
         * to this instance.
         */
        public Object owner() {
            return RequestrulesTypeImpl.this;
        }

        /**
         * The states fall through: when an element does not match the current slot, the state
         * advances and the loop runs again, so missing children are skipped. For example, if the
         * first child is required, state 0 finds no fixed, moves to 1, and spawns RequiredImpl
         * with return state 2. Unmatched events in the other states go to the base class.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attributes)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        // These checks use reference equality, so they match only when the context
                        // supplies the same String instances as these literals.
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            // The number passed to the spawn call is the state this handler
                            // resumes in once the child finishes; after a fixed child that is 1,
                            // so required is looked for next.
                            _Fixed = ((FixedImpl) spawnChildFromEnterElement((FixedImpl.class), 1, ___uri, ___local, ___qname, attributes));
                            return ;
                        }
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attributes, false);
                            state = 8;
                            return ;
                        }
                        // Moving on without consuming the event means the same element is retried
                        // against the required slot.
                        state = 1;
                        continue;
                    case  8 :
                        // Reached after the attributes of a fixed wrapper were pushed in state 0;
                        // the avprule content becomes a FixedTypeImpl, and the handler resumes in
                        // state 9 to close the wrapper.
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Fixed = ((FixedTypeImpl) spawnChildFromEnterElement((FixedTypeImpl.class), 9, ___uri, ___local, ___qname, attributes));
                            return ;
                        }
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Fixed = ((FixedTypeImpl) spawnChildFromEnterElement((FixedTypeImpl.class), 9, ___uri, ___local, ___qname, attributes));
                            return ;
                        }
                        break;
                    case  1 :
                        if (("required" == ___local)&&("" == ___uri)) {
                            // After required the handler resumes in state 2, so only an optional
                            // child can follow.
                            _Required = ((RequiredImpl) spawnChildFromEnterElement((RequiredImpl.class), 2, ___uri, ___local, ___qname, attributes));
                            return ;
                        }
                        if (("required" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attributes, false);
                            state = 6;
                            return ;
                        }
                        state = 2;
                        continue;
                    case  6 :
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Required = ((RequiredTypeImpl) spawnChildFromEnterElement((RequiredTypeImpl.class), 7, ___uri, ___local, ___qname, attributes));
                            return ;
                        }
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Required = ((RequiredTypeImpl) spawnChildFromEnterElement((RequiredTypeImpl.class), 7, ___uri, ___local, ___qname, attributes));
                            return ;
                        }
                        break;
                    case  2 :
                        if (("optional" == ___local)&&("" == ___uri)) {
                            // A spawned optional child returns to state 5, where every later event
                            // is handed to the parent.
                            _Optional = ((OptionalImpl) spawnChildFromEnterElement((OptionalImpl.class), 5, ___uri, ___local, ___qname, attributes));
                            return ;
                        }
                        if (("optional" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attributes, false);
                            state = 3;
                            return ;
                        }
                        state = 5;
                        continue;
                    case  5 :
                        // Every slot has been passed, so this element belongs to the enclosing
                        // handler, which takes over the event and ends this object.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attributes);
                        return ;
                    case  3 :
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Optional = ((OptionalTypeImpl) spawnChildFromEnterElement((OptionalTypeImpl.class), 4, ___uri, ___local, ___qname, attributes));
                            return ;
                        }
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Optional = ((OptionalTypeImpl) spawnChildFromEnterElement((OptionalTypeImpl.class), 4, ___uri, ___local, ___qname, attributes));
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, attributes);
        }

        /**
         * An end tag in state 0, 1 or 2 means the remaining children are absent, so the state
         * advances to 5 and the event goes to the parent. States 9, 7 and 4 close a wrapper opened
         * in state 8, 6 or 3.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        state = 1;
                        continue;
                    case  9 :
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            // Pops the attributes pushed when the fixed wrapper was entered, which
                            // keeps the context's attribute stack balanced.
                            context.popAttributes();
                            state = 1;
                            return ;
                        }
                        break;
                    case  1 :
                        state = 2;
                        continue;
                    case  7 :
                        if (("required" == ___local)&&("" == ___uri)) {
                            // Pops the attributes pushed in state 1, before required's content was
                            // read; leaving this out would leave the stack one level too deep.
                            context.popAttributes();
                            state = 2;
                            return ;
                        }
                        break;
                    case  2 :
                        state = 5;
                        continue;
                    case  5 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  4 :
                        if (("optional" == ___local)&&("" == ___uri)) {
                            // After the optional wrapper closes there is nothing left to read, so
                            // the handler moves to its final state 5.
                            context.popAttributes();
                            state = 5;
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * The element declares no attributes of its own, so an attribute in state 0, 1 or 2 ends
         * this object and is handed to the parent; in the other states it goes to the base class.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        state = 1;
                        continue;
                    case  1 :
                        state = 2;
                        continue;
                    case  2 :
                        state = 5;
                        continue;
                    case  5 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Works the same as enterAttribute: the early states move to 5 and the parent receives the
         * event.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        state = 1;
                        continue;
                    case  1 :
                        state = 2;
                        continue;
                    case  2 :
                        state = 5;
                        continue;
                    case  5 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text before any slot is filled also ends this object and goes to the parent. A
         * RuntimeException thrown while the text is passed on is handed to
         * handleUnexpectedTextException instead of leaving this method.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  0 :
                            state = 1;
                            continue;
                        case  1 :
                            state = 2;
                            continue;
                        case  2 :
                            state = 5;
                            continue;
                        case  5 :
                            revertToParentFromText(value);
                            return ;
                        default:
                            break;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
