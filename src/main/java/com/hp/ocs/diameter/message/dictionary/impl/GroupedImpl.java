/*
 * Maps the XML element "grouped" in the empty namespace to a Java object, adding the element's
 * start and end tags around content handling inherited from GroupedTypeImpl. serializeBody writes
 * the start tag, asks the superclass for namespace declarations, attributes and body, then closes
 * the tag. The nested Unmarshaller is a state machine fed events by an UnmarshallingContext: it
 * consumes the grouped tags itself, hands everything between them to a new
 * GroupedTypeImpl.Unmarshaller, and returns control to its parent once the element is closed.
 * createRawValidator builds an MSV validator from a grammar cached in a static field that all
 * instances share.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

public class GroupedImpl extends GroupedTypeImpl implements com.hp.ocs.diameter.message.dictionary.Grouped, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallableObject, com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializable, com.hp.ocs.diameter.message.dictionary.impl.runtime.ValidatableObject
{

    public final static java.lang.Class version = (JAXBVersion.class);
    /**
     * Stays null until the first createRawValidator call fills it; later calls on any instance
     * reuse it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (com.hp.ocs.diameter.message.dictionary.Grouped.class);
    }

    /**
     * This name pair (empty namespace, local name "grouped") must match the literals used in
     * serializeBody and in the Unmarshaller's tag checks.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "grouped";
    }

    /**
     * Each call returns a new handler bound to this instance, so unmarshalled content is stored
     * into this object.
     */
    public com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
        return new GroupedImpl.Unmarshaller(context);
    }

    public void serializeBody(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The serializer expects this order: namespace declarations, endNamespaceDecls,
        // attributes, endAttributes, content. The super calls are needed because this class's own
        // serializeURIs and serializeAttributes are empty.
        context.startElement("", "grouped");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty, so a caller writing an enclosing element gets no attributes from this object; its
     * attributes go inside its own start tag through serializeBody.
     */
    public void serializeAttributes(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (com.hp.ocs.diameter.message.dictionary.Grouped.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call only; every later validator wraps the cached
        // fragment.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // States: 0 before <grouped>, 1 inside it (content handled by a child handler), 2 after the content, 3 done.
    public class Unmarshaller
        extends com.hp.ocs.diameter.message.dictionary.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * The state is assigned after this(context), so it replaces whatever state the base
         * constructor set; this lets a handler resume partway through the element.
         */
        protected Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return GroupedImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // Stays -1 when no state and name match, so the event falls through to the superclass
            // handler at the end.
            int action0 = (-1);
            switch(state) {
                case  0 :
                    // Uses == rather than equals, so a match needs the context to pass the same
                    // String instances as these literals; an equal but distinct string falls
                    // through to super.enterElement.
                    if (("grouped" == ___local)&&("" == ___uri)) {
                        action0 = 0;
                    }
                    break;
                case  3 :
                    action0 = 3;
                    break;
                // In state 1 every child element leads to action 1, whatever its name, because the
                // final else also sets 1. For example, <required> inside <grouped> starts a
                // content handler.
                case  1 :
                    if (("fixed" == ___local)&&("" == ___uri)) {
                        action0 = 1;
                    } else {
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            action0 = 1;
                        } else {
                            if (("required" == ___local)&&("" == ___uri)) {
                                action0 = 1;
                            } else {
                                if (("required" == ___local)&&("" == ___uri)) {
                                    action0 = 1;
                                } else {
                                    if (("optional" == ___local)&&("" == ___uri)) {
                                        action0 = 1;
                                    } else {
                                        if (("optional" == ___local)&&("" == ___uri)) {
                                            action0 = 1;
                                        } else {
                                            action0 = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
            switch(action0) {
                case  1 :
                    // The content handler receives this same start tag, and control comes back to
                    // this handler in state 2 once the content handler is done.
                    spawnHandlerFromEnterElement((((GroupedTypeImpl) GroupedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                case  0 :
                    // Makes the attributes of <grouped> available to the content handler; the
                    // popAttributes call in leaveElement removes them when the matching end tag
                    // arrives.
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return ;
                case  3 :
                    // State 3 means the element is finished, so any further event belongs to the
                    // parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int action0 = (-1);
            switch(state) {
                // An end tag in state 1 (for example the end of an empty <grouped/>) still goes to
                // a content handler set to resume here in state 2, where the grouped end tag is
                // then matched.
                case  1 :
                    action0 = 2;
                    break;
                case  2 :
                    // Only the end tag of grouped closes the element; any other end tag in state 2
                    // falls through to super.leaveElement.
                    if (("grouped" == ___local)&&("" == ___uri)) {
                        action0 = 1;
                    }
                    break;
                case  3 :
                    action0 = 0;
                    break;
            }
            switch(action0) {
                case  0 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  2 :
                    spawnHandlerFromLeaveElement((((GroupedTypeImpl) GroupedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                    return ;
                case  1 :
                    // Pairs with the pushAttributes call made in state 0, so the context's
                    // attribute stack stays balanced.
                    context.popAttributes();
                    state = 3;
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int action0 = (-1);
            // Attributes seen in state 1 go to a content handler and in state 3 go back to the
            // parent; in states 0 and 2 they reach the superclass handler.
            switch(state) {
                case  3 :
                    action0 = 1;
                    break;
                case  1 :
                    action0 = 0;
                    break;
            }
            switch(action0) {
                case  1 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  0 :
                    spawnHandlerFromEnterAttribute((((GroupedTypeImpl) GroupedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int action0 = (-1);
            switch(state) {
                case  3 :
                    action0 = 1;
                    break;
                case  1 :
                    action0 = 0;
                    break;
            }
            switch(action0) {
                case  1 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  0 :
                    spawnHandlerFromLeaveAttribute((((GroupedTypeImpl) GroupedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            // A RuntimeException raised while the text is dispatched is passed, together with the
            // text, to handleUnexpectedTextException instead of escaping this method.
            try {
                int action0 = (-1);
                // The text goes back to the parent after the element has ended, and to a content
                // handler while inside it; in states 0 and 2 nothing is done with it.
                switch(state) {
                    case  3 :
                        action0 = 0;
                        break;
                    case  1 :
                        action0 = 1;
                        break;
                }
                switch(action0) {
                    case  0 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        spawnHandlerFromText((((GroupedTypeImpl) GroupedImpl.this).new Unmarshaller(context)), 2, value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
