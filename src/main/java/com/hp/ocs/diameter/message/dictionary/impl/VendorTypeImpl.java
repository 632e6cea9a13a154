/*
 * Binds a vendor entry, an integer id attribute plus a name attribute, between XML and this
 * object's fields _Id, has_Id and _Name. Reading goes through the inner Unmarshaller, a state
 * machine: state 0 awaits id, state 3 awaits name, and state 6 hands later events back to the
 * parent handler. Attributes are taken either from those already held by the context or from
 * separate enterAttribute, handleText and leaveAttribute events, which pass through states 1 and 2
 * for id and 4 and 5 for name. Writing emits id and then name as attributes, and each serialize
 * method reports an error when no id has been set.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.VendorType;

import org.xml.sax.SAXException;

/**
 * 
 *         Vendor Type Implementation Class
 *         
 */
public class VendorTypeImpl
    implements VendorType, com.sun.xml.bind.JAXBObject, com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallableObject, com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializable, com.hp.ocs.diameter.message.dictionary.impl.runtime.ValidatableObject
{

    protected String _Name;
    /**
     * Records whether an id was ever supplied, since the int _Id defaults to 0 and that cannot be
     * told apart from a real id of 0; only setId and a successful eatId set it.
     */
    protected boolean has_Id;
    protected int _Id;
    public final static java.lang.Class version = (com.hp.ocs.diameter.message.dictionary.impl.JAXBVersion.class);
    /**
     * Grammar shared by all instances, built on the first createRawValidator call and reused after
     * that.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (VendorType.class);
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    public int getId() {
        return _Id;
    }

    /**
     * Marks the id as present so that the serialize methods stop reporting it as missing.
     */
    public void setId(int value) {
        _Id = value;
        has_Id = true;
    }

    /**
     * Each call returns a new Unmarshaller tied to this instance, so parsed values land in this
     * object's fields.
     */
    public com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
        return new VendorTypeImpl.Unmarshaller(context);
    }

    /**
     * The element has no child content, so the body step only checks that an id is present.
     */
    public void serializeBody(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws SAXException
    {
        if (!has_Id) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Id"));
        }
    }

    /**
     * After reporting a missing id, it still writes the id attribute from _Id, which is 0 when the
     * id was never set.
     */
    public void serializeAttributes(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws SAXException
    {
        if (!has_Id) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Id"));
        }
        context.startAttribute("", "id");
        try {
            // A conversion failure is passed to the print-conversion handler instead of being
            // thrown, so the name attribute is still written afterwards.
            context.text(javax.xml.bind.DatatypeConverter.printInt(_Id), "Id");
        } catch (java.lang.Exception e) {
            com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);

        }
        context.endAttribute();
        context.startAttribute("", "name");
        try {
            context.text(_Name, "Name");
        } catch (java.lang.Exception e) {
            com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);

        }
        context.endAttribute();
    }

    public void serializeURIs(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws SAXException
    {
        if (!has_Id) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Id"));
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return (VendorType.class);
    }

    /**
     * The grammar is built only while the cached field is null, so later calls reuse it and only
     * wrap it in a new declaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends com.hp.ocs.diameter.message.dictionary.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller start the machine in a given state instead of the default one set by the
         * other constructor.
         */
        protected Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return (VendorTypeImpl.this);
        }

        /**
         * Before the element start is handled, id and then name are taken from the attributes held
         * by the context. For example, in state 0 with both present: eat id, go to 3, loop, eat
         * name, go to 6, loop, then return the event to the parent. If id is absent in state 0, or
         * name in state 3, the event falls through to the superclass.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int ___attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        if (((___attIdx = context.getAttribute("", "id"))>= 0)) {
                            eatId(context.eatAttribute(___attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                    case  3 :
                        if (((___attIdx = context.getAttribute("", "name"))>= 0)) {
                            eatName(context.eatAttribute(___attIdx));
                            state = 6;
                            continue;
                        }
                        break;
                    case  6 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * The name is stored exactly as given, with no whitespace processing, unlike the id.
         */
        private void eatName(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Name = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);

            }
        }

        private void eatId(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so " 42 " becomes 42. has_Id is set only
                // after the parse succeeds, so a bad value leaves the id marked missing.
                _Id = javax.xml.bind.DatatypeConverter.parseInt(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                has_Id = true;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);

            }
        }

        /**
         * Runs the same attribute consumption as enterElement, so an element that ends right away
         * still gets its id and name, then returns the end event to the parent once in state 6.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int ___attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        if (((___attIdx = context.getAttribute("", "id"))>= 0)) {
                            eatId(context.eatAttribute(___attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                    case  3 :
                        if (((___attIdx = context.getAttribute("", "name"))>= 0)) {
                            eatName(context.eatAttribute(___attIdx));
                            state = 6;
                            continue;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Accepts id only in state 0 and name only in state 3, so id must come before name; states
         * 1 and 4 then wait for the attribute's text.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    if (("" == ___uri)&&("id" == ___local)) {
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    if (("" == ___uri)&&("name" == ___local)) {
                        state = 4;
                        return ;
                    }
                    break;
                case  6 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * States 2 and 5 close an attribute already read through text (id to 3, name to 6); states
         * 0 and 3 still try attributes held by the context.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int ___attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        if (((___attIdx = context.getAttribute("", "id"))>= 0)) {
                            eatId(context.eatAttribute(___attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                    case  2 :
                        if (("" == ___uri)&&("id" == ___local)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        if (((___attIdx = context.getAttribute("", "name"))>= 0)) {
                            eatName(context.eatAttribute(___attIdx));
                            state = 6;
                            continue;
                        }
                        break;
                    case  5 :
                        if (("" == ___uri)&&("name" == ___local)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Example of the event path: enterAttribute for id moves 0 to 1, text "42" is parsed here
         * and moves 1 to 2, leaveAttribute moves 2 to 3. Runtime exceptions raised while handling
         * the text are passed to handleUnexpectedTextException.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int ___attIdx;
            try {
                while (true) {
                    switch (state) {
                        case  1 :
                            eatId(value);
                            state = 2;
                            return ;
                        case  4 :
                            eatName(value);
                            state = 5;
                            return ;
                        case  0 :
                            if (((___attIdx = context.getAttribute("", "id"))>= 0)) {
                                eatId(context.eatAttribute(___attIdx));
                                state = 3;
                                continue;
                            }
                            // In state 0 with no id held by the context, the text is ignored and
                            // the state stays the same.
                            return ;
                        case  3 :
                            if (((___attIdx = context.getAttribute("", "name"))>= 0)) {
                                eatName(context.eatAttribute(___attIdx));
                                state = 6;
                                continue;
                            }
                            return ;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        // States 2 and 5 sit between an attribute's value and its end, so extra
                        // text there is dropped.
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
