/*
 * Holds a dictionary type definition as three string attributes (description, type-name,
 * type-parent) and moves it to and from XML through the JAXB runtime. serializeAttributes writes
 * these fields as unqualified attributes. The inner Unmarshaller fills the same fields from SAX
 * events by walking a state machine over the three attributes in a fixed order. Each unmarshaller
 * event can match the attribute its current state expects, take one already buffered in the
 * UnmarshallingContext, skip an optional one, or hand control back to the parent handler once
 * state 9 is reached. createRawValidator supplies a schema grammar for validation, cached in a
 * static field.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.TypedefnType;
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
import com.sun.xml.bind.validator.SchemaDeserializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Mutable bean: setters store the reference given and getters return it without checks, so null is
 * accepted for every field.
 */
public class TypedefnTypeImpl
    implements TypedefnType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * A null _Description or _TypeParent makes serializeAttributes leave that attribute out.
     */
    protected String _Description;
    protected String _TypeName;
    protected String _TypeParent;
    public final static java.lang.Class version = (com.hp.ocs.diameter.message.dictionary.impl.JAXBVersion.class);
    /**
     * Shared by all instances, null until the first createRawValidator call fills it.
     */
    private static Grammar schemaFragment;

    /**
     * Returns the same interface as getPrimaryInterface, but in a static form that needs no
     * instance.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return TypedefnType.class;
    }

    public String getDescription() {
        return _Description;
    }

    public void setDescription(String value) {
        _Description = value;
    }

    public String getTypeName() {
        return _TypeName;
    }

    /**
     * Null is stored as given; serializeAttributes still starts a type-name attribute for it,
     * because that attribute has no null guard.
     */
    public void setTypeName(String value) {
        _TypeName = value;
    }

    public String getTypeParent() {
        return _TypeParent;
    }

    public void setTypeParent(String value) {
        _TypeParent = value;
    }

    /**
     * Each call returns a new Unmarshaller bound to this object, so its events write into this
     * instance's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new TypedefnTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes nothing, because every field of this type is emitted as an attribute by
     * serializeAttributes.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Optional attributes are skipped when null, so a round trip keeps them absent rather than
        // empty.
        if (_Description!= null) {
            // The empty namespace URI makes the attribute unqualified, which matches the "" URI
            // the Unmarshaller checks on input.
            context.startAttribute("", "description");
            try {
                context.text(((String) _Description), "Description");
            } catch (Exception e) {
                // Conversion failures go to Util instead of propagating; if that call returns
                // normally, endAttribute still runs, so start and end stay paired.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // type-name is written on every call with no null check, so it is the one attribute
        // present in all output.
        context.startAttribute("", "type-name");
        try {
            context.text(((String) _TypeName), "TypeName");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // The order here (description, type-name, type-parent) matches the order in which the
        // Unmarshaller's states expect them.
        if (_TypeParent!= null) {
            context.startAttribute("", "type-parent");
            try {
                context.text(((String) _TypeParent), "TypeParent");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Declares no namespace URIs, since all three attributes are in the empty namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return TypedefnType.class;
    }

    /**
     * Deserializes the grammar on first use and caches it in the static field; later calls reuse
     * it, and each call wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    // States: 0-2 description, 3-5 type-name, 6-8 type-parent, 9 done.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets an unmarshaller resume mid-sequence; for example, startState 6 goes straight to
         * looking for type-parent.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, which is the object the eat methods write into.
         */
        public Object owner() {
            return TypedefnTypeImpl.this;
        }

        /**
         * A child element ends attribute handling. States 0, 3 and 6 pull any still-buffered
         * attribute from the context through getAttribute and eatAttribute, and optional ones are
         * skipped when absent. Example: with only type-name buffered, 0 goes to 3, 3 eats
         * type-name and goes to 6, 6 finds no type-parent and goes to 9, and 9 hands the event to
         * the parent.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "description");
                        if (attIdx >= 0) {
                            eatDescription(context.eatAttribute(attIdx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        // continue re-enters the switch, so a single event can advance through
                        // several states before it is handed on.
                        continue outer;
                    case  3 :
                        attIdx = context.getAttribute("", "type-name");
                        if (attIdx >= 0) {
                            eatTypeName(context.eatAttribute(attIdx));
                            state = 6;
                        } else {
                            // type-name is required: without it the loop exits and the event goes
                            // to the superclass handler.
                            break outer;
                        }
                        continue outer;
                    case  6 :
                        attIdx = context.getAttribute("", "type-parent");
                        if (attIdx >= 0) {
                            eatTypeParent(context.eatAttribute(attIdx));
                            state = 9;
                        } else {
                            // type-parent is optional, so reaching state 9 without it still
                            // completes the object.
                            state = 9;
                        }
                        continue outer;
                    case  9 :
                        // The object is complete here, so the same element event is replayed to
                        // the parent handler and super is not called.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Called both for attribute text seen in handleText and for attributes buffered in the
         * context; any exception goes to handleParseConversionException instead of escaping.
         */
        private void eatDescription(String value)
            throws SAXException
        {
            try {
                com.hp.ocs.diameter.message.dictionary.impl.TypedefnTypeImpl.this._Description = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same pattern as eatDescription, writing _TypeParent on the enclosing object.
         */
        private void eatTypeParent(String value)
            throws SAXException
        {
            try {
                com.hp.ocs.diameter.message.dictionary.impl.TypedefnTypeImpl.this._TypeParent = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same pattern as eatDescription, writing _TypeName, which is the field the state machine
         * requires before it moves past state 3.
         */
        private void eatTypeName(String value)
            throws SAXException
        {
            try {
                com.hp.ocs.diameter.message.dictionary.impl.TypedefnTypeImpl.this._TypeName = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Runs the same walk as enterElement when the enclosing element closes: buffered
         * attributes are drained, type-name is still required, and state 9 returns the close event
         * to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "description");
                        if (attIdx >= 0) {
                            eatDescription(context.eatAttribute(attIdx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue outer;
                    case  3 :
                        attIdx = context.getAttribute("", "type-name");
                        if (attIdx >= 0) {
                            eatTypeName(context.eatAttribute(attIdx));
                            state = 6;
                        } else {
                            break outer;
                        }
                        continue outer;
                    case  6 :
                        attIdx = context.getAttribute("", "type-parent");
                        if (attIdx >= 0) {
                            eatTypeParent(context.eatAttribute(attIdx));
                            state = 9;
                        } else {
                            state = 9;
                        }
                        continue outer;
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * When the name fits, moves from a waiting state (0, 3, 6) to the matching in-attribute
         * state (1, 4, 7); an optional attribute that does not match is skipped by advancing and
         * re-checking. Example: type-parent arriving in state 0 skips to 3, fails the type-name
         * test there, and reaches super.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        // Names are compared with ==, so a match depends on the context passing
                        // the same String instances as these literals.
                        if (("description" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue outer;
                    case  3 :
                        if (("type-name" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break outer;
                    case  6 :
                        if (("type-parent" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue outer;
                    case  9 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Closes an attribute after its text. States 2, 5 and 8 advance only when the closing name
         * matches the one opened; otherwise the event falls through to super. The waiting states
         * 0, 3 and 6 drain buffered attributes as in enterElement.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "description");
                        if (attIdx >= 0) {
                            eatDescription(context.eatAttribute(attIdx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue outer;
                    case  2 :
                        if (("description" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break outer;
                    case  3 :
                        attIdx = context.getAttribute("", "type-name");
                        if (attIdx >= 0) {
                            eatTypeName(context.eatAttribute(attIdx));
                            state = 6;
                        } else {
                            break outer;
                        }
                        continue outer;
                    case  5 :
                        if (("type-name" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break outer;
                    case  6 :
                        attIdx = context.getAttribute("", "type-parent");
                        if (attIdx >= 0) {
                            eatTypeParent(context.eatAttribute(attIdx));
                            state = 9;
                        } else {
                            state = 9;
                        }
                        continue outer;
                    case  8 :
                        if (("type-parent" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break outer;
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text inside an attribute (states 1, 4, 7) is stored and moves the machine to the
         * matching closing state (2, 5, 8). Example: description="x" goes from 0 to 1 on
         * enterAttribute, from 1 to 2 here storing "x", and from 2 to 3 on leaveAttribute.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                outer:
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "description");
                            if (attIdx >= 0) {
                                eatDescription(context.eatAttribute(attIdx));
                                state = 3;
                            } else {
                                state = 3;
                            }
                            continue outer;
                        case  1 :
                            eatDescription(value);
                            state = 2;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute("", "type-name");
                            if (attIdx >= 0) {
                                eatTypeName(context.eatAttribute(attIdx));
                                state = 6;
                            } else {
                                // Unlike the other handlers, a missing type-name here just
                                // returns, so the text is dropped without reaching super.
                                return ;
                            }
                            continue outer;
                        case  4 :
                            eatTypeName(value);
                            state = 5;
                            return ;
                        case  6 :
                            attIdx = context.getAttribute("", "type-parent");
                            if (attIdx >= 0) {
                                eatTypeParent(context.eatAttribute(attIdx));
                                state = 9;
                            } else {
                                state = 9;
                            }
                            continue outer;
                        case  7 :
                            eatTypeParent(value);
                            state = 8;
                            return ;
                        case  9 :
                            // Text after the last attribute belongs to the parent, so it is
                            // replayed there.
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                // A RuntimeException raised while handling the text, in any state, is reported
                // with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
