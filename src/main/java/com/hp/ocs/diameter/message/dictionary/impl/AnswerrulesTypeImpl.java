/*
 * Binds an XML answer-rules element to a Java object and writes it back out. The element has up to
 * three children, fixed, required and optional, and each is held in its own field behind plain
 * accessors. Reading runs through the inner Unmarshaller, a state machine driven by SAX-style
 * events. It accepts fixed, then required, then optional, each one optional, and fills the
 * matching field from a spawned child handler. When nothing more matches, it hands control back to
 * the parent handler. Writing runs serializeURIs, serializeAttributes and serializeBody in the
 * same fixed, required, optional order, and createRawValidator builds a validator from a cached
 * schema grammar.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

public class AnswerrulesTypeImpl implements com.hp.ocs.diameter.message.dictionary.AnswerrulesType, com.sun.xml.bind.JAXBObject, com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallableObject, com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializable, com.hp.ocs.diameter.message.dictionary.impl.runtime.ValidatableObject
{

    /**
     * These three fields hold the child elements. A null field means that child is absent, and
     * every serializer method then writes nothing for it.
     */
    protected com.hp.ocs.diameter.message.dictionary.RequiredType _Required;
    protected com.hp.ocs.diameter.message.dictionary.FixedType _Fixed;
    protected com.hp.ocs.diameter.message.dictionary.OptionalType _Optional;
    public static final java.lang.Class version = (com.hp.ocs.diameter.message.dictionary.impl.JAXBVersion.class);
    /**
     * Grammar shared by all instances. It is built on the first createRawValidator call that finds
     * it null and reused afterwards.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Returns the same interface class as getPrimaryInterface, but as a static method that needs
     * no instance.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
            return (com.hp.ocs.diameter.message.dictionary.AnswerrulesType.class);
    }

    public com.hp.ocs.diameter.message.dictionary.RequiredType getRequired() {
        return _Required;
    }

    public void setRequired(com.hp.ocs.diameter.message.dictionary.RequiredType value) {
        _Required = value;
    }

    public com.hp.ocs.diameter.message.dictionary.FixedType getFixed() {
        return _Fixed;
    }

    public void setFixed(com.hp.ocs.diameter.message.dictionary.FixedType value) {
        _Fixed = value;
    }

    public com.hp.ocs.diameter.message.dictionary.OptionalType getOptional() {
        return _Optional;
    }

    public void setOptional(com.hp.ocs.diameter.message.dictionary.OptionalType value) {
        _Optional = value;
    }

    /**
     * Each call gives a new Unmarshaller bound to this instance, so parsed children land in this
     * object's fields and no parsing state is shared between calls.
     */
    public com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
        return new com.hp.ocs.diameter.message.dictionary.impl.AnswerrulesTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes the children in the order fixed, required, optional, which is the order the
     * Unmarshaller accepts them in. A child that is itself a javax.xml.bind.Element writes its own
     * tags, so only its body is delegated here, and its URIs and attributes come out through
     * serializeURIs and serializeAttributes. Any other child is wrapped here in an element with an
     * empty namespace.
     */
    public void serializeBody(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (_Fixed!= null) {
            if (_Fixed instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Fixed), "Fixed");
            } else {
                // The wrapper follows the serializer's phases in order: start tag, the child's
                // namespace URIs, end of namespace declarations, the child's attributes, end of
                // attributes, the child's content, then the end tag.
                context.startElement("", "fixed");
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Fixed), "Fixed");
                context.endNamespaceDecls();
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Fixed), "Fixed");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Fixed), "Fixed");
                context.endElement();
            }
        }
        // The required and optional children repeat the fixed pattern, each under its own wrapper
        // name.
        if (_Required!= null) {
            if (_Required instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Required), "Required");
            } else {
                context.startElement("", "required");
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Required), "Required");
                context.endNamespaceDecls();
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Required), "Required");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Required), "Required");
                context.endElement();
            }
        }
        if (_Optional!= null) {
            if (_Optional instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Optional), "Optional");
            } else {
                context.startElement("", "optional");
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Optional), "Optional");
                context.endNamespaceDecls();
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Optional), "Optional");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Optional), "Optional");
                context.endElement();
            }
        }
    }

    /**
     * Only children that are Element instances contribute attributes at this level, since their
     * tags belong to them. For a wrapped child, serializeBody writes the attributes inside the
     * wrapper instead.
     */
    public void serializeAttributes(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (_Fixed!= null) {
            if (_Fixed instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Fixed), "Fixed");
            }
        }
        if (_Required!= null) {
            if (_Required instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Required), "Required");
            }
        }
        if (_Optional!= null) {
            if (_Optional instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Optional), "Optional");
            }
        }
    }

    /**
     * Mirrors serializeAttributes for namespace URIs: only self-tagged Element children report
     * them here.
     */
    public void serializeURIs(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (_Fixed!= null) {
            if (_Fixed instanceof javax.xml.bind.Element) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Fixed), "Fixed");
            }
        }
        if (_Required!= null) {
            if (_Required instanceof javax.xml.bind.Element) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Required), "Required");
            }
        }
        if (_Optional!= null) {
            if (_Optional instanceof javax.xml.bind.Element) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Optional), "Optional");
            }
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return (com.hp.ocs.diameter.message.dictionary.AnswerrulesType.class);
    }

    /**
     * The grammar is deserialized only while the static field is still null and is reused after
     * that. Each call still returns a fresh REDocumentDeclaration wrapping the shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Event handler that fills the enclosing object while the document is read. Its state marks
     * the position in the content model: 0 before fixed, 1 before required, 4 before optional, 5
     * after all children. States 2, 6 and 8 mean a wrapper is open and its attributes were pushed,
     * and 3, 7 and 9 wait for that wrapper's end tag.
     */
    public class Unmarshaller
        extends com.hp.ocs.diameter.message.dictionary.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Runs the normal constructor and then overwrites the state, so a handler can start
         * mid-way through the content model, for example at 4 to accept only an optional element.
         */
        protected Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object this handler fills is the enclosing instance.
         */
        public java.lang.Object owner() {
            return (com.hp.ocs.diameter.message.dictionary.impl.AnswerrulesTypeImpl.this);
        }

        // States 0, 1 and 4 are optional slots (fixed, required, optional) that fall through to the next one.
        @Override
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // The loop lets a slot that does not match move to the next state and test the same
            // event again without returning. Breaking out of the switch passes the event to the
            // base handler.
            while (true) {
                switch (state) {
                    case 0:
                        // Names are compared with ==, so a match needs the same String instances
                        // as these literals; equal but distinct strings fall through.
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            // A fixed start tag spawns a FixedImpl child that reads the element
                            // itself, passing 1 as the next state.
                            _Fixed = ((com.hp.ocs.diameter.message.dictionary.impl.FixedImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.FixedImpl.class), 1, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 8;
                            return ;
                        }
                        // Anything else means fixed is absent, so the same event is retried
                        // against the required slot.
                        state = 1;
                        continue;
                    case 1:
                        if (("required" == ___local)&&("" == ___uri)) {
                            // Example: in state 0 a required start tag finds no fixed and moves to
                            // 1. Here _Required becomes a spawned RequiredImpl with 4 as the next
                            // state, so an optional element may still follow.
                            _Required = ((com.hp.ocs.diameter.message.dictionary.impl.RequiredImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.RequiredImpl.class), 4, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("required" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                    // Reached only after a required wrapper was opened and its attributes pushed.
                    // An avprule child becomes a RequiredTypeImpl with next state 3, where
                    // leaveElement waits for the closing required tag; any other element goes to
                    // the base handler.
                    case 2:
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Required = ((com.hp.ocs.diameter.message.dictionary.impl.RequiredTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.RequiredTypeImpl.class), 3, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Required = ((com.hp.ocs.diameter.message.dictionary.impl.RequiredTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.RequiredTypeImpl.class), 3, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case 4:
                        if (("optional" == ___local)&&("" == ___uri)) {
                            _Optional = ((com.hp.ocs.diameter.message.dictionary.impl.OptionalImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.OptionalImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("optional" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 6;
                            return ;
                        }
                        // With no optional element either, the event belongs to what follows this
                        // content and is routed by state 5.
                        state = 5;
                        continue;
                    case 5:
                        // All slots are past, so the element is handed back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // Counterpart of state 2 for the optional wrapper: avprule leads to state 7.
                    case 6:
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Optional = ((com.hp.ocs.diameter.message.dictionary.impl.OptionalTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.OptionalTypeImpl.class), 7, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Optional = ((com.hp.ocs.diameter.message.dictionary.impl.OptionalTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.OptionalTypeImpl.class), 7, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    // Counterpart for the fixed wrapper: avprule leads to state 9. After the
                    // closing fixed tag, leaveElement resumes at 1 so required can still follow.
                    case 8:
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Fixed = ((com.hp.ocs.diameter.message.dictionary.impl.FixedTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.FixedTypeImpl.class), 9, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            _Fixed = ((com.hp.ocs.diameter.message.dictionary.impl.FixedTypeImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.FixedTypeImpl.class), 9, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                // Events that no state accepts go to the base handler.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * An end tag in state 0, 1 or 4 means the remaining slots are empty. The states cascade to
         * 5, and the end tag, normally the parent's own, goes back to the parent handler.
         */
        @Override
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        state = 4;
                        continue;
                    // Closes the required wrapper. popAttributes undoes the push made on entering
                    // state 2, keeping the attribute stack balanced, and parsing moves on to the
                    // optional slot.
                    case 3:
                        if (("required" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 4;
                            return ;
                        }
                        break;
                    case 4:
                        state = 5;
                        continue;
                    case 5:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // Same for the optional wrapper, after which only state 5 remains.
                    case 7:
                        if (("optional" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 5;
                            return ;
                        }
                        break;
                    // Same for the fixed wrapper, resuming at the required slot.
                    case 9:
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 1;
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * An attribute can match no slot, so states 0, 1 and 4 cascade to 5 and the attribute goes
         * back to the parent. In other states the base handler decides.
         */
        @Override
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        state = 4;
                        continue;
                    case 4:
                        state = 5;
                        continue;
                    case 5:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * Mirrors enterAttribute for the end of an attribute.
         */
        @Override
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        state = 4;
                        continue;
                    case 4:
                        state = 5;
                        continue;
                    case 5:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * Text before or after the children cascades the same way and is handed to the parent in
         * state 5.
         */
        @Override
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case 0:
                            state = 1;
                            continue;
                        case 1:
                            state = 4;
                            continue;
                        case 4:
                            state = 5;
                            continue;
                        case 5:
                            revertToParentFromText(value);
                            return ;
                        // In any other state the text is dropped without error, for example
                        // whitespace inside an open wrapper.
                        default:
                            return ;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
