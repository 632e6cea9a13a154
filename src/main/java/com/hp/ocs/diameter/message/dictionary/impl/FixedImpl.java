/*
 * Binds the no-namespace element fixed, whose data is held by FixedTypeImpl, to an object that can
 * serialize itself as that element, supply a validator and unmarshal from events. Unlike the
 * attribute-driven elements, its Unmarshaller hands the child element avprule to a spawned
 * FixedTypeImpl unmarshaller. It maps the state field onto a compact switch index in each event
 * method: state 0 wants the start tag, 1 wants avprule, 2 wants the end tag, and 3 returns events
 * to the parent.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.Fixed;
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

public class FixedImpl
    extends FixedTypeImpl
    implements Fixed, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static Class version = (JAXBVersion.class);
    /**
     * Grammar shared by every instance, filled on the first createRawValidator call.
     */
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return Fixed.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "fixed";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new FixedImpl.Unmarshaller(context);
    }

    /**
     * Writes the fixed element with inherited declarations, attributes and content, closing each
     * section in the order the serializer needs.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "fixed");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty so that attributes are written only inside the fixed start tag by serializeBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return Fixed.class;
    }

    /**
     * Builds the grammar lazily once and then wraps the cached grammar in a new declaration on
     * each call.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Starts the machine at the given state instead of at the beginning of the element.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        public Object owner() {
            return FixedImpl.this;
        }

        /**
         * The switch index is derived from state: 0 gives 0, 1 gives 1, 3 gives 2, and state 2
         * gives -1, so a start tag arriving in state 2 goes to the base handler.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            int pos;
            pos = ((0 == state)?0 :((1 == state)?1 :((3 == state)?2 :-1)));
            switch (pos) {
                case  0:
                    // Names are compared with ==, so the strings passed in must be interned. A
                    // match pushes the attributes and moves to state 1.
                    if (("fixed" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 1;
                    } else {
                        super.enterElement(___uri, ___local, ___qname, attrs);
                    }
                    break;
                case  1:
                    // An avprule child spawns a FixedTypeImpl handler on this object with resume
                    // state 2, so the child's content fills the inherited fields.
                    if (("avprule" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((FixedTypeImpl) FixedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, attrs);
                    } else {
                        if (("avprule" == ___local)&&("" == ___uri)) {
                            spawnHandlerFromEnterElement((((FixedTypeImpl) FixedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, attrs);
                        } else {
                            super.enterElement(___uri, ___local, ___qname, attrs);
                        }
                    }
                    break;
                case  2:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                    break;
                default:
                    super.enterElement(___uri, ___local, ___qname, attrs);
                    break;
            }
        }

        /**
         * Here state 2 maps to 0 and state 3 to 1. State 1 maps to -1, so a fixed element with no
         * avprule child reaches the base handler at its end tag.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int pos;
            pos = ((2 == state)?0 :((3 == state)?1 :-1));
            switch (pos) {
                case  0:
                    // The end tag pops the attribute frame pushed on the start tag and marks the
                    // element done.
                    if (("fixed" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                    } else {
                        super.leaveElement(___uri, ___local, ___qname);
                    }
                    break;
                case  1:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    break;
                default:
                    super.leaveElement(___uri, ___local, ___qname);
                    break;
            }
        }

        /**
         * This element has no attributes of its own; attribute events are meaningful only in state
         * 3, where they belong to the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int pos;
            pos = ((3 == state)?0 :-1);
            switch (pos) {
                case  0:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    break;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int pos;
            pos = ((3 == state)?0 :-1);
            switch (pos) {
                case  0:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    break;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        /**
         * Text is ignored in every state but 3, where it is passed to the parent. A
         * RuntimeException raised during that goes to handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            int pos;
            try {
                pos = ((3 == state)?0 :-1);
                switch (pos) {
                    case  0:
                        revertToParentFromText(value);
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
