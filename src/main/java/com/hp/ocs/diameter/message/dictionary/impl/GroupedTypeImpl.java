/*
 * Holds up to three parts of a grouped type (fixed, required, optional) and converts them between
 * objects and XML. serializeBody writes the parts in the order fixed, required, optional.
 * serializeURIs and serializeAttributes act only on parts that are Element instances, because the
 * other parts get their wrapper tag written inside serializeBody. The inner Unmarshaller is a
 * state machine fed by SAX-style events. It expects the parts in that same order, spawns a child
 * handler for each part and stores the child in the matching field of the enclosing object. Once
 * past the optional part, it hands control back to its parent.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.FixedType;
import com.hp.ocs.diameter.message.dictionary.GroupedType;
import com.hp.ocs.diameter.message.dictionary.OptionalType;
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

import javax.xml.bind.Element;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupedTypeImpl implements GroupedType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Each part may be null: a null part is skipped when serializing and stays null when its
     * element is absent during unmarshalling.
     */
    protected RequiredType _Required;
    protected FixedType _Fixed;
    protected OptionalType _Optional;
    /**
     * Ties this class to the runtime version constant held in JAXBVersion.
     */
    public static final Class version = JAXBVersion.class;
    /**
     * Returns the interface this class binds to, the same value getPrimaryInterface gives.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return GroupedType.class;
    }
    /**
     * Grammar shared by all instances, built on the first createRawValidator call and reused
     * afterwards.
     */
    private static Grammar schemaFragment;

    public RequiredType getRequired() {
        return _Required;
    }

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
     * The returned handler writes the parsed children into this instance rather than into a new
     * object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new GroupedTypeImpl.Unmarshaller(context);
    }

    /**
     * The output order fixed, required, optional is the order the Unmarshaller accepts, so written
     * output can be read back.
     */
    public void serializeBody(XMLSerializer target)
            throws SAXException {
        if (_Fixed != null) {
            // An Element child writes its own start and end tags, so only its body is delegated;
            // any other child is wrapped here in a no-namespace fixed element.
            if (_Fixed instanceof Element) {
                target.childAsBody(((JAXBObject) _Fixed), "Fixed");
            } else {
                // The serializer needs this call order: namespace URIs come before
                // endNamespaceDecls, attributes before endAttributes, and only then the body and
                // the closing tag.
                target.startElement("", "fixed");
                target.childAsURIs(((JAXBObject) _Fixed), "Fixed");
                target.endNamespaceDecls();
                target.childAsAttributes(((JAXBObject) _Fixed), "Fixed");
                target.endAttributes();
                target.childAsBody(((JAXBObject) _Fixed), "Fixed");
                target.endElement();
            }
        }
        if (_Required != null) {
            if (_Required instanceof Element) {
                target.childAsBody(((JAXBObject) _Required), "Required");
            } else {
                target.startElement("", "required");
                target.childAsURIs(((JAXBObject) _Required), "Required");
                target.endNamespaceDecls();
                target.childAsAttributes(((JAXBObject) _Required), "Required");
                target.endAttributes();
                target.childAsBody(((JAXBObject) _Required), "Required");
                target.endElement();
            }
        }
        if (_Optional != null) {
            if (_Optional instanceof Element) {
                target.childAsBody(((JAXBObject) _Optional), "Optional");
            } else {
                target.startElement("", "optional");
                target.childAsURIs(((JAXBObject) _Optional), "Optional");
                target.endNamespaceDecls();
                target.childAsAttributes(((JAXBObject) _Optional), "Optional");
                target.endAttributes();
                target.childAsBody(((JAXBObject) _Optional), "Optional");
                target.endElement();
            }
        }
    }

    /**
     * Only Element children are handled here; for any other child the attributes belong to its
     * wrapper tag and are emitted inside serializeBody.
     */
    public void serializeAttributes(XMLSerializer target)
            throws SAXException {
        if (_Fixed != null) {
            if (_Fixed instanceof Element) {
                target.childAsAttributes(((JAXBObject) _Fixed), "Fixed");
            }
        }
        if (_Required != null) {
            if (_Required instanceof Element) {
                target.childAsAttributes(((JAXBObject) _Required), "Required");
            }
        }
        if (_Optional != null) {
            if (_Optional instanceof Element) {
                target.childAsAttributes(((JAXBObject) _Optional), "Optional");
            }
        }
    }

    /**
     * As in serializeAttributes, a child that is not an Element gets its namespace URIs declared
     * on its wrapper inside serializeBody instead.
     */
    public void serializeURIs(XMLSerializer target)
            throws SAXException {
        if (_Fixed != null) {
            if (_Fixed instanceof Element) {
                target.childAsURIs(((JAXBObject) _Fixed), "Fixed");
            }
        }
        if (_Required != null) {
            if (_Required instanceof Element) {
                target.childAsURIs(((JAXBObject) _Required), "Required");
            }
        }
        if (_Optional != null) {
            if (_Optional instanceof Element) {
                target.childAsURIs(((JAXBObject) _Optional), "Optional");
            }
        }
    }

    public Class getPrimaryInterface() {
        return (GroupedType.class);
    }

    /**
     * Each call returns a fresh declaration, but every declaration shares the one cached grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    // States: 0-2 fixed, 3-5 required, 6/8/9 optional, 7 done.
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        /**
         * Starts in state 0, before any part has been seen.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets a handler resume at a given state instead of 0; the argument is stored directly as
         * the state.
         */
        protected Unmarshaller(UnmarshallingContext context, int size) {
            this(context);
            this.state = size;
        }

        @Override
        public Object owner() {
            // Children spawned by this handler are assigned to fields of this enclosing instance.
            return (GroupedTypeImpl.this);
        }

        @Override
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException {
            // The loop lets a state that does not match move to the next state with continue and
            // look at the same event again, since each part may be absent.
            while (true) {
                switch (state) {
                    case  0 :
                        // Names are compared with ==, so a match needs the context to deliver
                        // interned strings. A fixed element spawns a FixedImpl child, and when
                        // that child finishes, this handler resumes in state 3.
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            _Fixed = ((FixedImpl) spawnChildFromEnterElement((FixedImpl.class), 3, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        // With no fixed part, the event is retried as a possible required element.
                        // For example, a required start tag arriving in state 0 moves the state to
                        // 3, which spawns a RequiredImpl child that resumes at state 6.
                        state = 3;
                        continue;
                    case  1 :
                        // In state 1 the fixed wrapper's attributes have been pushed and only an
                        // avprule child is accepted; that child resumes at state 2, which waits
                        // for the fixed end tag.
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Fixed = ((FixedTypeImpl) spawnChildFromEnterElement((FixedTypeImpl.class), 2, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Fixed = ((FixedTypeImpl) spawnChildFromEnterElement((FixedTypeImpl.class), 2, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  3 :
                        if (("required" == ___local)&&("" == ___uri)) {
                            // A required child resumes at state 6 so that the optional part is
                            // tried next; an optional child resumes at state 7, where the group is
                            // complete.
                            _Required = ((RequiredImpl) spawnChildFromEnterElement((RequiredImpl.class), 6, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("required" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  4 :
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Required = ((RequiredTypeImpl) spawnChildFromEnterElement((RequiredTypeImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Required = ((RequiredTypeImpl) spawnChildFromEnterElement((RequiredTypeImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  6 :
                        if (("optional" == ___local)&&("" == ___uri)) {
                            _Optional = ((OptionalImpl) spawnChildFromEnterElement((OptionalImpl.class), 7, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("optional" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 8;
                            return ;
                        }
                        // With no optional part either, the group is done and the event is handled
                        // again in state 7.
                        state = 7;
                        continue;
                    case  8 :
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Optional = ((OptionalTypeImpl) spawnChildFromEnterElement((OptionalTypeImpl.class), 9, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Optional = ((OptionalTypeImpl) spawnChildFromEnterElement((OptionalTypeImpl.class), 9, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  7 :
                        // In state 7 everything after this group belongs to the parent, so the
                        // event is handed back without being consumed.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached when a state does not accept the element (states 1, 4 and 8 on a
                // mismatch, and states 2, 5 and 9 always); the base handler takes it from there.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            while (true) {
                switch (state) {
                    case  7 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  9 :
                        // Closing the optional wrapper pops the attributes pushed on entering
                        // state 8 and completes the group.
                        if (("optional" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 7;
                            return ;
                        }
                        break;
                    // Closing the fixed wrapper pops the attributes pushed on entering state 1;
                    // every push must be matched by a pop so that the context's attribute stack
                    // stays balanced.
                    case  2 :
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  6 :
                        state = 7;
                        continue;
                    case  3 :
                        state = 6;
                        continue;
                    case  5 :
                        if (("required" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    // An end tag in state 0, 3 or 6 means the remaining parts are absent. For
                    // example, an empty group closing in state 0 goes 0, 3, 6, 7 and then reverts
                    // to the parent with the end tag.
                    case  0 :
                        state = 3;
                        continue;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        @Override
        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            while (true) {
                // This type takes no attributes of its own: the skipping states move on to 7 so
                // the parent gets the attribute, and every other state defers to the base handler.
                switch (state) {
                    case  7 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        state = 7;
                        continue;
                    case  3 :
                        state = 6;
                        continue;
                    case  0 :
                        state = 3;
                        continue;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        @Override
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            while (true) {
                // Mirrors enterAttribute, so the skip-ahead is the same whichever attribute event
                // arrives first.
                switch (state) {
                    case  7 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        state = 7;
                        continue;
                    case  3 :
                        state = 6;
                        continue;
                    case  0 :
                        state = 3;
                        continue;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        @Override
        public void handleText(String value)
                throws SAXException {
            try {
                while (true) {
                    // Text in states 1, 2, 4, 5, 8 and 9 is dropped by the return after the
                    // switch; only the skipping states pass text on to the parent.
                    switch (state) {
                        case  7 :
                            revertToParentFromText(value);
                            return ;
                        case  6 :
                            state = 7;
                            continue;
                        case  3 :
                            state = 6;
                            continue;
                        case  0 :
                            state = 3;
                            continue;
                    }
                    return ;
                }
            } catch (RuntimeException e) {
                // Runtime exceptions raised while handling text, including from the parent, are
                // routed here instead of propagating out of handleText.
                handleUnexpectedTextException(value, e);
            }
        }
    }
}
