/*
 * Binds the XML element optional, with no namespace, to an object whose content comes from
 * OptionalTypeImpl. Writing goes through serializeBody, which opens the element, lets the
 * superclass add its namespace URIs, attributes and body in that order, and then closes it.
 * Reading goes through the inner Unmarshaller, a state machine returned by createUnmarshaller. It
 * accepts the opening tag, hands the avprule child to the superclass's own unmarshaller, waits for
 * the closing tag, and afterwards passes any further event back to the parent handler.
 * createRawValidator builds a validator from a grammar held in a static field.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

public class OptionalImpl
    extends com.hp.ocs.diameter.message.dictionary.impl.OptionalTypeImpl
    implements com.hp.ocs.diameter.message.dictionary.Optional, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallableObject, com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializable, com.hp.ocs.diameter.message.dictionary.impl.runtime.ValidatableObject
{

    public final static java.lang.Class version = (com.hp.ocs.diameter.message.dictionary.impl.JAXBVersion.class);
    /**
     * Filled on the first createRawValidator call and then reused by every instance.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (com.hp.ocs.diameter.message.dictionary.Optional.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "optional";
    }

    public com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
        return new OptionalImpl.Unmarshaller(context);
    }

    /**
     * The calls are bracketed so namespace URIs come before endNamespaceDecls and attributes come
     * before endAttributes, and only then does the superclass write the child content.
     */
    public void serializeBody(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "optional");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty because this element's attributes and URIs are already written inside serializeBody
     * through the superclass versions, so a caller of these methods gets nothing extra.
     */
    public void serializeAttributes(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (com.hp.ocs.diameter.message.dictionary.Optional.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Deserialized once; later calls reuse the static grammar and only wrap it in a new
        // REDocumentDeclaration.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // states: 0 = expecting <optional>, 1 = inside it, 2 = child handled, 3 = finished
    public class Unmarshaller
        extends com.hp.ocs.diameter.message.dictionary.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a handler start at a chosen state instead of 0, for example 3 once the element has
         * already been closed.
         */
        protected Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return OptionalImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // The names are compared with ==, so they match only when the caller passes
                    // the very same String instances as these literals, as with interned names.
                    if (("optional" == ___local)&&("" == ___uri)) {
                        // Pushed here and popped in leaveElement when the closing tag arrives in
                        // state 2, so each accepted optional element keeps its own attribute
                        // frame.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    if (("avprule" == ___local)&&("" == ___uri)) {
                        // The superclass's unmarshaller takes over the avprule subtree, and the 2
                        // passed here is the state this handler resumes in once that subtree is
                        // done.
                        spawnHandlerFromEnterElement((((OptionalTypeImpl) OptionalImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("avprule" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((OptionalTypeImpl) OptionalImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case  3 :
                    // Once the element is finished, any further element belongs to the enclosing
                    // content, so the event is handed back to the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default :
                    break;
            }
            // Events that match no case fall to the base class, for example a second avprule in
            // state 2.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    // Because only state 2 accepts the closing tag, an optional with no avprule
                    // child reaches the close in state 1 and falls through to the base class.
                    if (("optional" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default :
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            // Attributes are redirected to the parent only after the element ends; before that the
            // base class handles them.
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        /**
         * In states 0 to 2 text is dropped without effect. In state 3 it goes to the parent, and a
         * RuntimeException from that call is reported through handleUnexpectedTextException.
         */
        public void handleText(String value) throws org.xml.sax.SAXException {
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        break;
                    default:
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
