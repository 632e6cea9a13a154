/*
 * Holds an ordered list of avprule items for a required-rule section and converts it to and from
 * XML with the JAXB runtime. While SAX events arrive, the nested Unmarshaller adds every child
 * object it spawns to that list, and serializeBody, serializeAttributes and serializeURIs read the
 * same list back in order. Items that are not elements themselves get an avprule wrapper, written
 * as namespace URIs, then attributes, then body. Validators come from createRawValidator over a
 * grammar cached once per class.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.RequiredType;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallableObject;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingEventHandler;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.ValidatableObject;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializable;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RequiredTypeImpl implements RequiredType, com.sun.xml.bind.JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Stays null until something asks for it. Each serialize method counts a null list as zero
     * items, so an empty object writes nothing and creates no list.
     */
    protected com.sun.xml.bind.util.ListImpl _Avprule;
    public final static Class version = JAXBVersion.class;

    /**
     * One grammar for every RequiredTypeImpl, set on the first createRawValidator call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return RequiredType.class;
    }

    /**
     * Only the first call allocates. Later calls hand back the same stored list, which is the list
     * that both the unmarshaller and the serialize methods use.
     */
    protected com.sun.xml.bind.util.ListImpl _getAvprule() {
        if (_Avprule == null) {
            _Avprule = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return _Avprule;
    }

    public java.util.List getAvprule() {
        return _getAvprule();
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new RequiredTypeImpl.Unmarshaller(context);
    }

    /**
     * Element items write their own element. Every other item is enclosed in an avprule element
     * started here. All items must be JAXBObject instances, since each one is cast before use.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx0 = 0;
        // len0 is fixed before the loop, so the list length must stay the same during
        // serialization.
        final int len0 = ((_Avprule == null)? 0 :_Avprule.size());
        // idx0 grows by one on every pass. Example: for three plain items, each pass opens avprule
        // around item idx0 and then increments, so idx0 goes 0, 1, 2, 3 and the loop stops at len0
        // = 3.
        while (idx0 != len0) {
            if (_Avprule.get(idx0) instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Avprule.get(idx0++)), "Avprule");
            } else {
                context.startElement("", "avprule");
                // The copies idx_0 and idx_1 let the URI and attribute passes look at the same
                // item while idx0 stays put until the body call.
                int idx_0 = idx0;
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Avprule.get(idx_0++)), "Avprule");
                // The serializer expects namespace declarations, then attributes, then content,
                // each closed in turn; reordering these calls breaks that sequence.
                context.endNamespaceDecls();
                int idx_1 = idx0;
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Avprule.get(idx_1++)), "Avprule");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Avprule.get(idx0++)), "Avprule");
                context.endElement();
            }
        }
    }

    /**
     * Plain items are skipped here because their attributes go inside the avprule wrapper that
     * serializeBody writes; Element items are asked for theirs.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx0 = 0;
        final int len0 = ((_Avprule == null)? 0 :_Avprule.size());
        while (idx0 != len0) {
            if (_Avprule.get(idx0) instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Avprule.get(idx0++)), "Avprule");
            } else {
                idx0 += 1;
            }
        }
    }

    /**
     * Follows the serializeAttributes rule, applied to namespace URIs.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx0 = 0;
        final int len0 = ((_Avprule == null)? 0 :_Avprule.size());
        while (idx0 != len0) {
            if (_Avprule.get(idx0) instanceof javax.xml.bind.Element) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Avprule.get(idx0++)), "Avprule");
            } else {
                idx0 += 1;
            }
        }
    }

    public Class getPrimaryInterface() {
        return RequiredType.class;
    }

    /**
     * Deserialization happens only while schemaFragment is null. Each call wraps the cached
     * grammar in a fresh REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Event-driven state machine. An avprule start tag in state 0 or 3 creates an AvpruleImpl
     * child handler that comes back in state 3. From state 3, more avprule tags add siblings and
     * every other event returns to the parent handler. State 1 handles pushed maximum, minimum and
     * name attributes through AvpruleTypeImpl children that come back in state 2. In state 2, the
     * closing avprule pops the attributes and sets state 3.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Setting state after this(context) means the caller's start state overrides whatever the
         * base constructor left.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The enclosing RequiredTypeImpl receives the parsed objects.
         */
        public Object owner() {
            return RequiredTypeImpl.this;
        }

        /**
         * == tests String identity, so a tag matches only when its names are the same instances as
         * these literals, for example interned names. Otherwise the event falls to
         * super.enterElement.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  0 :
                    if (("avprule" == ___local)&&("" == ___uri)) {
                        // Adding the child at its start tag keeps the list in the same order as
                        // the document.
                        _getAvprule().add(((AvpruleImpl) spawnChildFromEnterElement(((AvpruleImpl.class)
),3, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("avprule" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                // In state 3, a further avprule is accepted, and any other start tag signals the
                // end of this content and is returned to the parent.
                case  3 :
                    if (("avprule" == ___local)&&("" == ___uri)) {
                        _getAvprule().add(((AvpruleImpl) spawnChildFromEnterElement(((AvpruleImpl.class)
),3, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("avprule" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                // Looks for pending attributes in the order maximum, minimum, name, consumes the
                // first match and replays the event to context.getCurrentHandler(). If none is
                // pending, super.enterElement receives the event.
                case  1 :
                    attIdx = context.getAttribute("", "maximum");
                    if (attIdx >= 0) {
                        final int idx = attIdx;
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    attIdx = context.getAttribute("", "minimum");
                    if (attIdx >= 0) {
                        final int idx = attIdx;
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        final int idx = attIdx;
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                // Reached when an AvpruleTypeImpl child returns. The closing avprule removes the
                // attributes pushed for it and waits in state 3.
                case  2 :
                    if (("avprule" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    attIdx = context.getAttribute("", "maximum");
                    if (attIdx >= 0) {
                        final int idx = attIdx;
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "minimum");
                    if (attIdx >= 0) {
                        final int idx = attIdx;
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        final int idx = attIdx;
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                // maximum, minimum and name each create their own AvpruleTypeImpl child, add it to
                // the list immediately and come back in state 2. Other attributes go to
                // super.enterAttribute.
                case  1 :
                    if (("maximum" == ___local)&&("" == ___uri)) {
                        _getAvprule().add(((AvpruleTypeImpl) spawnChildFromEnterAttribute(((AvpruleTypeImpl.class)
),2, ___uri, ___local, ___qname)));
                        return ;
                    }
                    if (("minimum" == ___local)&&("" == ___uri)) {
                        _getAvprule().add(((AvpruleTypeImpl) spawnChildFromEnterAttribute(((AvpruleTypeImpl.class)
),2, ___uri, ___local, ___qname)));
                        return ;
                    }
                    if (("name" == ___local)&&("" == ___uri)) {
                        _getAvprule().add(((AvpruleTypeImpl) spawnChildFromEnterAttribute(((AvpruleTypeImpl.class)
),2, ___uri, ___local, ___qname)));
                        return ;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    attIdx = context.getAttribute("", "maximum");
                    if (attIdx >= 0) {
                        final int idx = attIdx;
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "minimum");
                    if (attIdx >= 0) {
                        final int idx = attIdx;
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        final int idx = attIdx;
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * In state 3 the text goes to the parent, and in state 1 it is replayed after an attribute
         * is consumed. In state 0, in state 2, or in state 1 with no matching attribute, the text
         * is discarded, since super is never called.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        break;
                    case  1 :
                        attIdx = context.getAttribute("", "maximum");
                        if (attIdx >= 0) {
                            final int idx = attIdx;
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            break;
                        }
                        attIdx = context.getAttribute("", "minimum");
                        if (attIdx >= 0) {
                            final int idx = attIdx;
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            break;
                        }
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            final int idx = attIdx;
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            break;
                        }
                        break;
                }
            } catch (RuntimeException e) {
                // RuntimeExceptions from text handling are routed to handleUnexpectedTextException
                // rather than propagating out of the callback.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
