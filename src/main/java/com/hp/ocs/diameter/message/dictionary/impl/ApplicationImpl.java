/*
 * Represents the application element of the dictionary schema, in the empty namespace, adding
 * element-level XML handling on top of the fields and attribute logic inherited from
 * ApplicationTypeImpl. serializeBody wraps the superclass's namespace, attribute and body output
 * in an application start and end tag. createRawValidator builds a schema validator from a grammar
 * cached in a static field. Reading goes through the inner Unmarshaller, a state machine fed
 * SAX-style events. State 0 awaits the opening tag, state 1 hands the id, name and uri attributes
 * to an ApplicationTypeImpl unmarshaller that returns in state 2, state 2 awaits the closing tag,
 * and state 3 passes every further event back to the parent handler.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.Application;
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

public class ApplicationImpl
    extends ApplicationTypeImpl
    implements Application, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static Class version = (com.hp.ocs.diameter.message.dictionary.impl.JAXBVersion.class);
    /**
     * Grammar shared by every instance; it stays null until the first createRawValidator call
     * fills it.
     */
    private static Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return Application.class;
    }

    /**
     * Together with the local name below, gives the element's qualified name as the empty
     * namespace plus application, the same pair that serializeBody writes and the Unmarshaller
     * matches.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "application";
    }

    /**
     * Each call returns a fresh handler bound to this object, so the parsed attributes and content
     * land in this instance.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ApplicationImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The steps below must keep this order: the start tag, then namespace declarations closed
        // by endNamespaceDecls, then attributes closed by endAttributes, then the content, then
        // endElement. The superclass calls supply everything written between the tags.
        context.startElement("", "application");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Writes nothing, so an attribute pass made on this object from a surrounding element adds
     * nothing; this element's attributes are written by the superclass call inside serializeBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Likewise empty; the namespace declarations are written by super.serializeURIs from
     * serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return Application.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized once and kept in the static field; later calls reuse it and
        // only wrap it in a new REDocumentDeclaration.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Inner class, so every handler reaches the ApplicationImpl that created it, which owner
     * returns and which the spawned attribute handler fills.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume parsing mid-element by starting in a given state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return ApplicationImpl.this;
        }

        /**
         * Element names are compared with ==, so a match needs the caller to pass the same String
         * instances as the literals, for example interned names.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int action0 = -1;
            int action1 = -1;
            switch (state) {
                // State 3 means the closing tag has been seen, so the event belongs to the parent
                // handler.
                case 3:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                // In state 1 an id, name or uri attribute that has not yet been consumed takes
                // priority over the child element. The first one found, checked in that order, is
                // consumed and the event is replayed to whichever handler is current afterwards.
                case 1:
                    int ai = -1;
                    ai = context.getAttribute("", "id");
                    if (ai >= 0) {
                        action0 = 0;
                        action1 = ai;
                    } else {
                        int ai0 = -1;
                        ai0 = context.getAttribute("", "name");
                        if (ai0 >= 0) {
                            action0 = 0;
                            action1 = ai0;
                        } else {
                            int ai1 = -1;
                            ai1 = context.getAttribute("", "uri");
                            if (ai1 >= 0) {
                                action0 = 0;
                                action1 = ai1;
                            }
                        }
                    }
                    break;
                case 0:
                    // Only the opening application tag is accepted here; anything else falls
                    // through to the superclass handling.
                    if (("application" == ___local)&&("" == ___uri)) {
                        // The element's attributes are pushed so that state 1 can look up and
                        // consume them; leaveElement pops them in state 2.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                default:
                    break;
            }
            // action0 is 0 only when state 1 found an unconsumed attribute, and then action1 holds
            // its index for consumeAttribute.
            switch (action0) {
                case  0 :
                    context.consumeAttribute(action1);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    break;
                default:
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    break;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int action0 = -1;
            int action1 = -1;
            switch (state) {
                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                case 1:
                    int ai = -1;
                    ai = context.getAttribute("", "id");
                    if (ai >= 0) {
                        action0 = 0;
                        action1 = ai;
                    } else {
                        int ai0 = -1;
                        ai0 = context.getAttribute("", "name");
                        if (ai0 >= 0) {
                            action0 = 0;
                            action1 = ai0;
                        } else {
                            int ai1 = -1;
                            ai1 = context.getAttribute("", "uri");
                            if (ai1 >= 0) {
                                action0 = 0;
                                action1 = ai1;
                            }
                        }
                    }
                    break;
                case 2:
                    // The closing tag is accepted only in state 2, after the attribute handler has
                    // returned. In state 1 a pending attribute is consumed first instead.
                    if (("application" == ___local)&&("" == ___uri)) {
                        // Pops the attributes pushed in state 0, keeping the context's attribute
                        // stack balanced, then moves to state 3.
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                default:
                    break;
            }
            switch (action0) {
                case  0 :
                    context.consumeAttribute(action1);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    break;
                default:
                    super.leaveElement(___uri, ___local, ___qname);
                    break;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case 1:
                    // Each of id, name and uri spawns the same ApplicationTypeImpl unmarshaller
                    // for this object, with 2 as the state to resume in when it finishes.
                    if (("id" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((ApplicationTypeImpl) ApplicationImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("name" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((ApplicationTypeImpl) ApplicationImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("uri" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((ApplicationTypeImpl) ApplicationImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                default:
                    break;
            }
            // Any other attribute, or any attribute seen outside state 1, goes to the superclass
            // handling.
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Follows the same rule as enterElement: a pending id, name or uri attribute is consumed
         * first and the event is replayed to the current handler.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int action0 = -1;
            int action1 = -1;
            switch (state) {
                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                case 1:
                    int ai = -1;
                    ai = context.getAttribute("", "id");
                    if (ai >= 0) {
                        action0 = 0;
                        action1 = ai;
                    } else {
                        int ai0 = -1;
                        ai0 = context.getAttribute("", "name");
                        if (ai0 >= 0) {
                            action0 = 0;
                            action1 = ai0;
                        } else {
                            int ai1 = -1;
                            ai1 = context.getAttribute("", "uri");
                            if (ai1 >= 0) {
                                action0 = 0;
                                action1 = ai1;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            switch (action0) {
                case  0 :
                    context.consumeAttribute(action1);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    break;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        /**
         * Unlike the element events, text with no pending attribute in states 0 to 2 reaches no
         * default branch and is dropped without a superclass call.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int action0 = -1;
                int action1 = -1;
                switch (state) {
                    case 3:
                        revertToParentFromText(value);
                        return;
                    case 1:
                        int ai = -1;
                        ai = context.getAttribute("", "id");
                        if (ai >= 0) {
                            action0 = 0;
                            action1 = ai;
                        } else {
                            int ai0 = -1;
                            ai0 = context.getAttribute("", "name");
                            if (ai0 >= 0) {
                                action0 = 0;
                                action1 = ai0;
                            } else {
                                int ai1 = -1;
                                ai1 = context.getAttribute("", "uri");
                                if (ai1 >= 0) {
                                    action0 = 0;
                                    action1 = ai1;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                switch (action0) {
                    case  0 :
                        context.consumeAttribute(action1);
                        context.getCurrentHandler().text(value);
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException runtimeException) {
                // A RuntimeException thrown while handling the text is passed to
                // handleUnexpectedTextException together with the text, and is not rethrown here.
                handleUnexpectedTextException(value, runtimeException);
            }
        }

    }

}
