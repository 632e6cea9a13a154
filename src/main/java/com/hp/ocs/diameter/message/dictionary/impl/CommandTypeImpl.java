/*
 * Binds one command entry of an XML dictionary to a Java object: the attributes application-id,
 * code, name and pbit, then optional requestrules and answerrules child elements, in that order.
 * The setters and the nested Unmarshaller fill the fields. The serialize methods write the fields
 * back as XML through an XMLSerializer, and createRawValidator supplies a grammar-based validator.
 * The Unmarshaller is a numbered-state machine driven by SAX-style callbacks: states 0 to 11
 * consume the four attributes, 12 to 17 the two child elements, and 18 hands events back to the
 * parent handler. The has_ flags are shared by the setters, the parser and the serializer; they
 * record which primitive attributes were actually given, since an int or boolean cannot be null.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

import com.hp.ocs.diameter.message.dictionary.AnswerrulesType;
import com.hp.ocs.diameter.message.dictionary.CommandType;
import com.hp.ocs.diameter.message.dictionary.RequestrulesType;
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
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.serializer.Util;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.Element;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Holds the parsed values in protected fields that the inner Unmarshaller writes directly through
 * its enclosing-instance reference.
 */
public class CommandTypeImpl implements CommandType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Set by setPbit and by a parsed pbit attribute; while false, serializeAttributes omits pbit.
     */
    protected boolean has_Pbit;
    protected boolean _Pbit;
    /**
     * Null means no answerrules element; serializeBody then writes nothing for it.
     */
    protected AnswerrulesType _Answerrules;
    /**
     * Code is required: while this stays false, each of the three serialize methods reports a
     * missing-object error for Code.
     */
    protected boolean has_Code;
    protected int _Code;
    /**
     * Name has no presence flag; serializeAttributes writes the name attribute in every case,
     * whatever this holds.
     */
    protected String _Name;
    /**
     * Optional attribute flag; when false, serializeAttributes writes no application-id attribute.
     */
    protected boolean has_ApplicationId;
    protected int _ApplicationId;
    /**
     * Null means no requestrules element; serializeBody then writes nothing for it.
     */
    protected RequestrulesType _Requestrules;

    /**
     * Grammar shared by all instances, built on the first createRawValidator call and reused
     * afterward.
     */
    private static Grammar schemaFragment;

    /**
     * Holds the JAXBVersion class object as a public constant of this class.
     */
    public static final Class version = JAXBVersion.class;

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return CommandType.class;
    }

    /**
     * Returns false both when pbit was never set and when it was set to false; only has_Pbit tells
     * the two apart.
     */
    public boolean isPbit() {
        return _Pbit;
    }

    /**
     * Nothing in this class resets has_Pbit to false, so once set, pbit is always serialized.
     */
    public void setPbit(boolean value) {
        _Pbit = value;
        has_Pbit = true;
    }

    public AnswerrulesType getAnswerrules() {
        return _Answerrules;
    }

    public void setAnswerrules(AnswerrulesType value) {
        _Answerrules = value;
    }

    /**
     * Returns 0 when no code was ever set or parsed; has_Code tells that apart from a real 0.
     */
    public int getCode() {
        return _Code;
    }

    public void setCode(int value) {
        _Code = value;
        has_Code = true;
    }

    public String getName() {
        return _Name;
    }

    /**
     * Unlike the int and boolean setters, this marks no flag; null is a possible value here.
     */
    public void setName(String value) {
        _Name = value;
    }

    public int getApplicationId() {
        return _ApplicationId;
    }

    /**
     * Example: setApplicationId(4) makes serializeAttributes emit application-id="4".
     */
    public void setApplicationId(int value) {
        _ApplicationId = value;
        has_ApplicationId = true;
    }

    public RequestrulesType getRequestrules() {
        return _Requestrules;
    }

    public void setRequestrules(RequestrulesType value) {
        _Requestrules = value;
    }

    /**
     * The returned handler writes every value it parses into this instance's fields, as owner()
     * shows.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new CommandTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes the child content, requestrules before answerrules, the same order the Unmarshaller
     * expects them in states 12 and 15.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        if (!has_Code) {
            context.reportError(Util.createMissingObjectError(this, "Code"));
        }
        if (_Requestrules != null) {
            // An Element child is handed straight to childAsBody with no wrapper tag opened here;
            // for the same case, serializeURIs and serializeAttributes hand it to childAsURIs and
            // childAsAttributes.
            if (_Requestrules instanceof Element) {
                context.childAsBody(((JAXBObject)_Requestrules), "Requestrules");
            } else {
                // A non-Element child has no tag of its own, so a requestrules element is opened
                // for it. The child then supplies namespace declarations, attributes and body,
                // separated by endNamespaceDecls and endAttributes in that fixed order.
                context.startElement("", "requestrules");
                context.childAsURIs(((JAXBObject) _Requestrules), "Requestrules");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) _Requestrules), "Requestrules");
                context.endAttributes();
                context.childAsBody(((JAXBObject) _Requestrules), "Requestrules");
                context.endElement();
            }
        }
        if (_Answerrules != null) {
            if (_Answerrules instanceof Element) {
                context.childAsBody(((JAXBObject)_Answerrules), "Answerrules");
            } else {
                // Same wrapping as for requestrules above, with the answerrules tag.
                context.startElement("", "answerrules");
                context.childAsURIs(((JAXBObject) _Answerrules), "Answerrules");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) _Answerrules), "Answerrules");
                context.endAttributes();
                context.childAsBody(((JAXBObject) _Answerrules), "Answerrules");
                context.endElement();
            }
        }
    }

    /**
     * Emits attributes in the order application-id, code, name, pbit, which is the same order the
     * Unmarshaller's states 0, 3, 6 and 9 read them.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
        if (!has_Code) {
            context.reportError(Util.createMissingObjectError(this, "Code"));
        }
        if (has_ApplicationId) {
            context.startAttribute("", "application-id");
            // Any exception from the int conversion or from text is passed to
            // handlePrintConversionException along with this object and the serializer.
            try {
                context.text(DatatypeConverter.printInt(_ApplicationId), "ApplicationId");
            } catch (Exception e) {
                com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Code is written regardless of has_Code. If it was never set, the default 0 goes out
        // after the missing-object error above, unless reportError stops serialization.
        context.startAttribute("", "code");
        try {
            context.text(DatatypeConverter.printInt(_Code), "Code");
        } catch (Exception e) {
            com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "name");
        try {
            // The name string is passed through without conversion or whitespace collapsing.
            context.text(_Name, "Name");
        } catch (Exception e) {
            com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // Example: setPbit(false) still sets the flag, so pbit="false" is written; an untouched
        // object writes no pbit attribute.
        if (has_Pbit) {
            context.startAttribute("", "pbit");
            try {
                context.text(DatatypeConverter.printBoolean(_Pbit), "Pbit");
            } catch (Exception e) {
                com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Only Element children take part here; a non-Element child gets its attributes inside its
        // own wrapper element in serializeBody.
        if ((_Requestrules!= null)&&(_Requestrules instanceof Element)) {
            context.childAsAttributes(((JAXBObject) _Requestrules), "Requestrules");
        }
        if ((_Answerrules!= null)&&(_Answerrules instanceof Element)) {
            context.childAsAttributes(((JAXBObject) _Answerrules), "Answerrules");
        }
    }

    /**
     * Namespace phase: besides the missing-code check, only Element children contribute, matching
     * the split used in serializeAttributes.
     */
    public void serializeURIs(XMLSerializer context) throws SAXException {
        if (!has_Code) {
            context.reportError(Util.createMissingObjectError(this, "Code"));
        }
        if ((_Requestrules!= null)&&(_Requestrules instanceof Element)) {
            context.childAsURIs(((JAXBObject) _Requestrules), "Requestrules");
        }
        if ((_Answerrules!= null)&&(_Answerrules instanceof Element)) {
            context.childAsURIs(((JAXBObject) _Answerrules), "Answerrules");
        }
    }

    /**
     * Returns the same interface that PRIMARY_INTERFACE_CLASS names.
     */
    public Class getPrimaryInterface() {
        return CommandType.class;
    }

    /**
     * Builds a validator over the schema grammar of this type.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            // Deserialization runs once; later calls skip it because the static field is no longer
            // null.
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        // Each call gets a new declaration object, but all of them wrap the same cached grammar.
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine over SAX-style events. Attribute states come in fours: a lookup state (0, 3,
     * 6, 9), inside-attribute (1, 4, 7, 10), text-read (2, 5, 8, 11). Then come 12/13/14 for
     * requestrules, 15/16/17 for answerrules, and 18 for done. Each callback loops: a case either
     * consumes the event and returns, or moves state and retries the same event, or breaks to the
     * base class.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------------");
        }

        /**
         * Lets a caller start the machine partway through, for example at 12 to skip all attribute
         * states. The state is assigned after this(context), so it replaces whatever that left.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Exposes the enclosing object, which is where every parsed field is stored.
         */
        public Object owner() {
            return CommandTypeImpl.this;
        }

        /**
         * Handles a start tag. The first child tag inside the command also drives states 0 to 9,
         * which look up this element's attributes through context.getAttribute and eat them before
         * the tag itself is matched.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    // Optional requestrules element; comparison is by string identity against the
                    // literals.
                    case  12 :
                        if (("requestrules" == ___local)&&("" == ___uri)) {
                            // Delegates the whole requestrules element to a new RequestrulesImpl
                            // child, passing 15 as the state this handler continues from.
                            _Requestrules = ((RequestrulesImpl) spawnChildFromEnterElement((RequestrulesImpl.class), 15, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("requestrules" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 13;
                            return ;
                        }
                        // No requestrules here, so the same tag is retried as a possible
                        // answerrules.
                        state = 15;
                        continue outer;
                    case  18 :
                        // Everything for this command has been consumed, so the tag belongs to the
                        // parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  15 :
                        if (("answerrules" == ___local)&&("" == ___uri)) {
                            // Delegates the answerrules element to an AnswerrulesImpl child,
                            // continuing from state 18 afterward.
                            _Answerrules = ((AnswerrulesImpl) spawnChildFromEnterElement((AnswerrulesImpl.class), 18, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("answerrules" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 16;
                            return ;
                        }
                        // No answerrules either; state 18 then passes this tag to the parent.
                        state = 18;
                        continue outer;
                    // Inside an answerrules wrapper whose attributes were pushed: whatever the
                    // tag, including fixed, required and optional, the content goes to an
                    // AnswerrulesTypeImpl child that resumes this handler in state 17.
                    case  16 :
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            _Answerrules = ((AnswerrulesTypeImpl) spawnChildFromEnterElement((AnswerrulesTypeImpl.class), 17, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            _Answerrules = ((AnswerrulesTypeImpl) spawnChildFromEnterElement((AnswerrulesTypeImpl.class), 17, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("required" == ___local)&&("" == ___uri)) {
                            _Answerrules = ((AnswerrulesTypeImpl) spawnChildFromEnterElement((AnswerrulesTypeImpl.class), 17, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("required" == ___local)&&("" == ___uri)) {
                            _Answerrules = ((AnswerrulesTypeImpl) spawnChildFromEnterElement((AnswerrulesTypeImpl.class), 17, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("optional" == ___local)&&("" == ___uri)) {
                            _Answerrules = ((AnswerrulesTypeImpl) spawnChildFromEnterElement((AnswerrulesTypeImpl.class), 17, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("optional" == ___local)&&("" == ___uri)) {
                            _Answerrules = ((AnswerrulesTypeImpl) spawnChildFromEnterElement((AnswerrulesTypeImpl.class), 17, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        _Answerrules = ((AnswerrulesTypeImpl) spawnChildFromEnterElement((AnswerrulesTypeImpl.class), 17, ___uri, ___local, ___qname, __atts));
                        return ;
                    // Same as state 16 for the requestrules wrapper; the RequestrulesTypeImpl
                    // child resumes in state 14.
                    case  13 :
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            _Requestrules = ((RequestrulesTypeImpl) spawnChildFromEnterElement((RequestrulesTypeImpl.class), 14, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("fixed" == ___local)&&("" == ___uri)) {
                            _Requestrules = ((RequestrulesTypeImpl) spawnChildFromEnterElement((RequestrulesTypeImpl.class), 14, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("required" == ___local)&&("" == ___uri)) {
                            _Requestrules = ((RequestrulesTypeImpl) spawnChildFromEnterElement((RequestrulesTypeImpl.class), 14, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("required" == ___local)&&("" == ___uri)) {
                            _Requestrules = ((RequestrulesTypeImpl) spawnChildFromEnterElement((RequestrulesTypeImpl.class), 14, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("optional" == ___local)&&("" == ___uri)) {
                            _Requestrules = ((RequestrulesTypeImpl) spawnChildFromEnterElement((RequestrulesTypeImpl.class), 14, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("optional" == ___local)&&("" == ___uri)) {
                            _Requestrules = ((RequestrulesTypeImpl) spawnChildFromEnterElement((RequestrulesTypeImpl.class), 14, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        _Requestrules = ((RequestrulesTypeImpl) spawnChildFromEnterElement((RequestrulesTypeImpl.class), 14, ___uri, ___local, ___qname, __atts));
                        return ;
                    // Optional application-id. Example: application-id=" 4 " is collapsed and
                    // parsed to 4, then code is looked for; if absent, it goes to state 3 all the
                    // same.
                    case  0 :
                        attIdx = context.getAttribute("", "application-id");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    // Optional pbit; whether or not it is present, the machine moves on to the
                    // child elements in state 12.
                    case  9 :
                        attIdx = context.getAttribute("", "pbit");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 12;
                            continue outer;
                        }
                        state = 12;
                        continue outer;
                    // Name is required: without it the loop breaks and the event falls to the base
                    // class instead of advancing.
                    case  6 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText4(context.eatAttribute(attIdx));
                            state = 9;
                            continue outer;
                        }
                        break;
                    // Code is required, handled like name: a missing code stops the advance here.
                    case  3 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 6;
                            continue outer;
                        }
                        break;
                }
                break;
            }
            // Reached only when no case accepted the event; the base class decides what to do with
            // it.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Collapses whitespace, then parses; the flag is set only if parsing returns normally, so
         * a failed parse leaves has_Pbit as it was.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Pbit = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_Pbit = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Example: " 4 " collapses to "4" and parses to 4. Non-numeric or out-of-int-range text
         * throws into handleParseConversionException and leaves has_ApplicationId unchanged.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _ApplicationId = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_ApplicationId = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same parsing as application-id, for the required code attribute. Only a successful parse
         * sets has_Code, which the serialize methods later check.
         */
        private void eatText3(String value)
            throws SAXException
        {
            try {
                _Code = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_Code = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the text as given, without whitespace collapsing, so " X " keeps its spaces.
         */
        private void eatText4(String value)
            throws SAXException
        {
            try {
                _Name = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Handles an end tag. Example: <command code="272" name="X"/> with no children reaches
         * here in state 0. States 0, 3, 6 and 9 eat the attributes, 12 and 15 skip the absent
         * children, and 18 passes the end tag to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  14 :
                        // Closes the requestrules wrapper and drops the attribute frame pushed
                        // when it was entered, then looks for answerrules.
                        if (("requestrules" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 15;
                            return ;
                        }
                        break;
                    case  13 :
                        // An end tag inside the requestrules wrapper still goes to a
                        // RequestrulesTypeImpl child, so empty content is handled by that type.
                        _Requestrules = ((RequestrulesTypeImpl) spawnChildFromLeaveElement((RequestrulesTypeImpl.class), 14, ___uri, ___local, ___qname));
                        return ;
                    case  18 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  16 :
                        // Same for the answerrules wrapper, with the child resuming in state 17.
                        _Answerrules = ((AnswerrulesTypeImpl) spawnChildFromLeaveElement((AnswerrulesTypeImpl.class), 17, ___uri, ___local, ___qname));
                        return ;
                    case  17 :
                        // Closes the answerrules wrapper, pops its attribute frame and marks this
                        // command as complete.
                        if (("answerrules" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 18;
                            return ;
                        }
                        break;
                    // No answerrules before the end tag, so it skips straight to done.
                    case  15 :
                        {state = 18; continue outer;}
                    case  9 :
                        attIdx = context.getAttribute("", "pbit");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 12;
                            continue outer;
                        }
                        state = 12;
                        continue outer;
                    case  6 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText4(context.eatAttribute(attIdx));
                            state = 9;
                            continue outer;
                        }
                        break;
                    // No requestrules before the end tag, so the answerrules check comes next.
                    case  12 :
                        {state = 15; continue outer;}
                    case  3 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 6;
                            continue outer;
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "application-id");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Handles attributes reported as separate events rather than read from the pushed set.
         * Example: an application-id event in state 0 moves to 1, its text is parsed in handleText
         * (state 2), and leaveAttribute then moves to 3.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // Attributes cannot belong to the child-element states, so these skip forward
                    // toward 18 and the parent.
                    case  12 :
                        state = 15;
                        continue ;
                    case  18 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  15 :
                        state = 18;
                        continue ;
                    case  16 :
                        // Inside a wrapper, attribute events go to the typed child, just as tags
                        // do.
                        _Answerrules = ((AnswerrulesTypeImpl) spawnChildFromEnterAttribute((AnswerrulesTypeImpl.class), 17, ___uri, ___local, ___qname));
                        return ;
                    case  13 :
                        _Requestrules = ((RequestrulesTypeImpl) spawnChildFromEnterAttribute((RequestrulesTypeImpl.class), 14, ___uri, ___local, ___qname));
                        return ;
                    case  3 :
                        // Only a code attribute is accepted here; anything else breaks to the base
                        // class because code is required.
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  9 :
                        // A different attribute means pbit is absent, so the same event is retried
                        // in the child-element states.
                        if (("pbit" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue ;
                    case  6 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        break;
                    case  0 :
                        // A different attribute means application-id is absent, so the same event
                        // is retried against code.
                        if (("application-id" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Handles the end of an attribute event. States 2, 5, 8 and 11 close the matching
         * attribute and move to the next lookup state; the lookup states can still eat a pushed
         * attribute first.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  18 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  16 :
                        _Answerrules = ((AnswerrulesTypeImpl) spawnChildFromLeaveAttribute((AnswerrulesTypeImpl.class), 17, ___uri, ___local, ___qname));
                        return ;
                    case  15 :
                        state = 18;
                        continue ;
                    case  13 :
                        _Requestrules = ((RequestrulesTypeImpl) spawnChildFromLeaveAttribute((RequestrulesTypeImpl.class), 14, ___uri, ___local, ___qname));
                        return ;
                    case  12 :
                        state = 15;
                        continue ;
                    case  11 :
                        // After pbit text has been read, closing pbit leads to the child-element
                        // states.
                        if (("pbit" == ___local)&&("" == ___uri)) {
                            state = 12;
                            return ;
                        }
                        break;
                    case  9 :
                        attIdx = context.getAttribute("", "pbit");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 12;
                            continue ;
                        }
                        state = 12;
                        continue ;
                    case  8 :
                        // Closing name moves on to the optional pbit.
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    case  6 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText4(context.eatAttribute(attIdx));
                            state = 9;
                            continue ;
                        }
                        break;
                    case  5 :
                        // Closing code moves on to the required name.
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 6;
                            continue ;
                        }
                        break;
                    case  2 :
                        // Closing application-id moves on to the required code.
                        if (("application-id" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "application-id");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 3;
                            continue ;
                        }
                        state = 3;
                        continue ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Handles character data. States 1, 4, 7 and 10 parse the text of the attribute currently
         * open; the lookup states first eat attributes from the pushed set, exactly as in the
         * other callbacks.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        case  12 :
                            state = 15;
                            continue ;
                        case  18 :
                            // Text after all content belongs to the parent handler.
                            revertToParentFromText(value);
                            return ;
                        case  15 :
                            state = 18;
                            continue ;
                        case  16 :
                            // Text inside a wrapper becomes content of the typed child.
                            _Answerrules = ((AnswerrulesTypeImpl) spawnChildFromText((AnswerrulesTypeImpl.class), 17, value));
                            return ;
                        case  13 :
                            _Requestrules = ((RequestrulesTypeImpl) spawnChildFromText((RequestrulesTypeImpl.class), 14, value));
                            return ;
                        case  10 :
                            // pbit value text; the state then waits in 11 for the matching
                            // leaveAttribute.
                            eatText1(value);
                            state = 11;
                            return ;
                        case  9 :
                            attIdx = context.getAttribute("", "pbit");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 12;
                                continue ;
                            }
                            state = 12;
                            continue ;
                        case  7 :
                            // name value text, stored raw; the state then waits in 8 for
                            // leaveAttribute.
                            eatText4(value);
                            state = 8;
                            return ;
                        case  6 :
                            attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                eatText4(context.eatAttribute(attIdx));
                                state = 9;
                                continue ;
                            }
                            break;
                        case  4 :
                            // code value text; the state then waits in 5 for leaveAttribute.
                            eatText3(value);
                            state = 5;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                eatText3(context.eatAttribute(attIdx));
                                state = 6;
                                continue ;
                            }
                            break;
                        case  1 :
                            // application-id value text; the state then waits in 2 for
                            // leaveAttribute.
                            eatText2(value);
                            state = 2;
                            return ;
                        case  0 :
                            attIdx = context.getAttribute("", "application-id");
                            if (attIdx >= 0) {
                                eatText2(context.eatAttribute(attIdx));
                                state = 3;
                                continue ;
                            }
                            state = 3;
                            continue ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                // Runtime failures while processing text, including those from spawning a child,
                // are reported together with the text that caused them.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
