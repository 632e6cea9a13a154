/*
 * Maps the no-namespace "answerrules" XML element to an object whose content model comes from
 * AnswerrulesTypeImpl. Serializing wraps the parent type's attributes and body inside this
 * element's own start and end tags. Unmarshalling runs through the inner state machine: it takes
 * the opening tag, passes everything inside to a parent-type handler, then takes the closing tag
 * and hands later events back to the enclosing handler. Validation builds a verifier over a
 * grammar that is loaded once and kept in a static field for all instances.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallableObject;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingEventHandler;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.ValidatableObject;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializable;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AnswerrulesImpl
    extends AnswerrulesTypeImpl
    implements com.hp.ocs.diameter.message.dictionary.Answerrules, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public static final java.lang.Class version = JAXBVersion.class;
    /**
     * Null until the first createRawValidator call fills it, and reused by every instance after
     * that.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return com.hp.ocs.diameter.message.dictionary.Answerrules.class;
    }

    /**
     * This empty namespace URI and the local name below are the same pair the unmarshaller
     * compares against.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "answerrules";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new AnswerrulesImpl.Unmarshaller(context);
    }

    /**
     * The steps run in a fixed order: start tag, namespace declarations, attributes, then body.
     * Each end* call closes one phase before the next begins. The parent's versions are called
     * explicitly so its data lands inside this element's tag.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "answerrules");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Overridden to emit nothing, so a caller asking this object for attributes gets none. The
     * parent's attributes are written only inside serializeBody, after the start tag.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Empty for the same reason as serializeAttributes; namespace URIs are written from
     * serializeBody instead.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (com.hp.ocs.diameter.message.dictionary.Answerrules.class);
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call only, and later calls reuse the cached
        // value.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // State machine: 0 = before <answerrules>, 1 = inside it, 2 = content handled, 3 = element closed
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume the handler at a given state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the outer instance that this handler fills.
         */
        public Object owner() {
            return (AnswerrulesImpl.this);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // Names are compared with == rather than equals, so a match depends on the context
            // passing the same String instances as these literals.
            switch (state) {
                case  0 :
                    if (("answerrules" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    if (("fixed" == ___local)&&("" == ___uri)) {
                        // In state 1, any child element is delegated to a fresh parent-type
                        // handler with return state 2. When that handler finishes, this one
                        // continues in state 2 and waits for the closing tag.
                        spawnHandlerFromEnterElement((((AnswerrulesTypeImpl) AnswerrulesImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("fixed" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((AnswerrulesTypeImpl) AnswerrulesImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("required" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((AnswerrulesTypeImpl) AnswerrulesImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("required" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((AnswerrulesTypeImpl) AnswerrulesImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("optional" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((AnswerrulesTypeImpl) AnswerrulesImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("optional" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((AnswerrulesTypeImpl) AnswerrulesImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // A name not listed above still goes to the parent-type handler, which decides
                    // whether it fits.
                    spawnHandlerFromEnterElement((((AnswerrulesTypeImpl) AnswerrulesImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                case  3 :
                    // State 3 means this element is finished, so the event belongs to the
                    // enclosing handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  2 :
                    // Another start tag in state 2 falls through to super, which treats it as
                    // unexpected.
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    // An empty <answerrules/> reaches here still in state 1. The parent handler
                    // runs anyway so it can process empty content, then returns in state 2, where
                    // the same end tag closes the element.
                    spawnHandlerFromLeaveElement((((AnswerrulesTypeImpl) AnswerrulesImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // Only the matching end tag moves to state 3; any other end tag falls through
                    // to super.
                    if (("answerrules" == ___local)&&("" == ___uri)) {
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
                    // Attributes of answerrules also go to the parent-type handler, which owns the
                    // content model.
                    spawnHandlerFromEnterAttribute((((AnswerrulesTypeImpl) AnswerrulesImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    // Mirrors enterAttribute: in state 1 the event starts the parent-type handler.
                    spawnHandlerFromLeaveAttribute((((AnswerrulesTypeImpl) AnswerrulesImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            // A RuntimeException thrown while handling the text is passed with that text to
            // handleUnexpectedTextException.
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        // Text that comes before any child element also goes to the parent-type
                        // handler, with return state 2.
                        spawnHandlerFromText((((AnswerrulesTypeImpl) AnswerrulesImpl.this).new Unmarshaller(context)), 2, value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
