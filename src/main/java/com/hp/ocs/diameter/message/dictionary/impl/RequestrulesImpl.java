/*
 * Binds the requestrules XML element, which has no namespace, to an object whose content comes
 * from RequestrulesTypeImpl. Serialization wraps the inherited namespace declarations, attributes
 * and body in a requestrules start and end tag. Unmarshalling runs the inner Unmarshaller, a state
 * machine that opens the element, hands everything inside it to the parent type's unmarshaller,
 * closes the element and then returns control to the enclosing handler. A grammar built lazily and
 * shared by all instances backs the validator.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.Requestrules;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallableObject;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.ValidatableObject;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializable;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

/**
 * Adds element identity (local name, empty namespace, primary interface) to the content model
 * inherited from RequestrulesTypeImpl.
 */
public class RequestrulesImpl
    extends RequestrulesTypeImpl
    implements Requestrules, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static java.lang.Class version = (com.hp.ocs.diameter.message.dictionary.impl.JAXBVersion.class);
    /**
     * Shared by every instance; it is null until the first createRawValidator call builds it, and
     * is reused after that.
     */
    private static Grammar schemaFragment;

    public com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
        return new RequestrulesImpl.Unmarshaller(context);
    }

    public void serializeBody(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The empty URI matches ____jaxb_ri____getNamespaceURI, so serializing and unmarshalling
        // use the same element name.
        context.startElement("", "requestrules");
        // The steps run in a fixed order: namespace declarations are closed before attributes are
        // written, and attributes are closed before the body starts, so each inherited part lands
        // in its own section of the start tag or content.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeBody already writes the inherited attributes inside the
     * requestrules start tag; a caller asking this object for its attributes gets none.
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
        return (Requestrules.class);
    }

    /**
     * The grammar is deserialized only on the first call; later calls wrap the cached grammar in a
     * new REDocumentDeclaration each time.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "requestrules";
    }

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (Requestrules.class);
    }

    /**
     * States: 0 expects the requestrules start tag, 1 is inside it, 2 is after the content, and 3
     * is after the end tag. Example with <requestrules><fixed/></requestrules>: the start tag
     * moves 0 to 1, <fixed> spawns the type's handler with a resume state of 2, the end tag then
     * moves 2 to 3, and the next event reverts to the parent.
     */
    public class Unmarshaller
        extends com.hp.ocs.diameter.message.dictionary.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume the machine at a given state instead of state 0.
         */
        protected Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, so the values this handler and its spawned children read
         * are stored on that object.
         */
        public java.lang.Object owner() {
            return RequestrulesImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int action0 = 0;
            int action1 = 0;
            // The first switch maps the current state and the event to an action code; action1
            // holds the state to resume in once a spawned handler finishes.
            left:
            switch (state) {
                case  0 :
                    if (("requestrules" == ___local)&&("" == ___uri)) {
                        action0 = 3;
                        break left;
                    }
                    break;
                // In state 3 the element is already closed, so any further start tag belongs to
                // the parent.
                case  3 :
                    action0 = 2;
                    break left;
                // Each branch of state 1, including the final fall-through, picks the same action,
                // so any child element, named or not, goes to the type's handler and resumes at
                // state 2.
                case  1 :
                    if (("fixed" == ___local)&&("" == ___uri)) {
                        action0 = 1;
                        action1 = 2;
                        break left;
                    }
                    if (("fixed" == ___local)&&("" == ___uri)) {
                        action0 = 1;
                        action1 = 2;
                        break left;
                    }
                    if (("required" == ___local)&&("" == ___uri)) {
                        action0 = 1;
                        action1 = 2;
                        break left;
                    }
                    if (("required" == ___local)&&("" == ___uri)) {
                        action0 = 1;
                        action1 = 2;
                        break left;
                    }
                    if (("optional" == ___local)&&("" == ___uri)) {
                        action0 = 1;
                        action1 = 2;
                        break left;
                    }
                    if (("optional" == ___local)&&("" == ___uri)) {
                        action0 = 1;
                        action1 = 2;
                        break left;
                    }
                    action0 = 1;
                    action1 = 2;
                    break left;
            }
            switch (action0) {
                case  3 :
                    // The attributes are pushed so the spawned type handler can read them from the
                    // context; they stay on the stack until the matching end tag pops them.
                    context.pushAttributes(__atts, false);
                    state = 1;
                    break;
                case  2 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    break;
                case  1 :
                    spawnHandlerFromEnterElement(((RequestrulesTypeImpl) RequestrulesImpl.this).new Unmarshaller(context), action1, ___uri, ___local, ___qname, __atts);
                    break;
                // Action 0 means no transition matched, for example a different element in state 0
                // or any start tag in state 2, so the base handler decides.
                case  0 :
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    break;
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int action0 = 0;
            int action1 = 0;
            left:
            switch (state) {
                // An end tag seen while still in state 1, as for an empty element, is also passed
                // through the type's handler before state 2 is reached.
                case  1 :
                    action0 = 1;
                    action1 = 2;
                    break left;
                case  2 :
                    if (("requestrules" == ___local)&&("" == ___uri)) {
                        action0 = 2;
                        break left;
                    }
                    break;
                case  3 :
                    action0 = 3;
                    break left;
            }
            switch (action0) {
                case  1 :
                    spawnHandlerFromLeaveElement(((RequestrulesTypeImpl) RequestrulesImpl.this).new Unmarshaller(context), action1, ___uri, ___local, ___qname);
                    break;
                case  2 :
                    // This pops the attributes pushed when the start tag was read, keeping the
                    // context's attribute stack balanced.
                    context.popAttributes();
                    state = 3;
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    break;
                case  0 :
                    super.leaveElement(___uri, ___local, ___qname);
                    break;
            }
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int action0 = 0;
            int action1 = 0;
            left:
            switch (state) {
                // Attribute events behave like element events: in state 3 they go back to the
                // parent, and in state 1 they go to the type's handler.
                case  3 :
                    action0 = 2;
                    break left;
                case  1 :
                    action0 = 1;
                    action1 = 2;
                    break left;
            }
            switch (action0) {
                case  2 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    break;
                case  1 :
                    spawnHandlerFromEnterAttribute(((RequestrulesTypeImpl) RequestrulesImpl.this).new Unmarshaller(context), action1, ___uri, ___local, ___qname);
                    break;
                case  0 :
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int action0 = 0;
            int action1 = 0;
            left:
            switch (state) {
                // Mirrors enterAttribute so that attribute start and end events are routed the
                // same way.
                case  3 :
                    action0 = 2;
                    break left;
                case  1 :
                    action0 = 1;
                    action1 = 2;
                    break left;
            }
            switch (action0) {
                case  2 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    break;
                case  1 :
                    spawnHandlerFromLeaveAttribute(((RequestrulesTypeImpl) RequestrulesImpl.this).new Unmarshaller(context), action1, ___uri, ___local, ___qname);
                    break;
                case  0 :
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                int action0 = 0;
                int action1 = 0;
                // Text in states 0 and 2 leaves action0 at 0, which does nothing, so it is
                // ignored.
                left:
                switch (state) {
                    case  3 :
                        action0 = 2;
                        break left;
                    case  1 :
                        action0 = 1;
                        action1 = 2;
                        break left;
                }
                switch (action0) {
                    case  2 :
                        revertToParentFromText(value);
                        break;
                    case  1 :
                        spawnHandlerFromText(((RequestrulesTypeImpl) RequestrulesImpl.this).new Unmarshaller(context), action1, value);
                        break;
                    case  0 :
                        break;
                }
            } catch (java.lang.RuntimeException e) {
                // A runtime exception raised while routing the text is handed to
                // handleUnexpectedTextException together with the offending value instead of
                // propagating.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
