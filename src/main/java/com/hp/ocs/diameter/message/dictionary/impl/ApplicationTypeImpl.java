/*
 * Binds one application entry of a message dictionary to and from XML: three attributes (id, name,
 * uri) and three child lists (command, typedefn, avp) kept in the fields below. When writing, the
 * serializer calls serializeURIs, serializeAttributes and serializeBody on the same instance, and
 * all three walk the lists in the order commands, typedefns, avps. When reading,
 * createUnmarshaller returns an inner Unmarshaller, a state machine driven by element, attribute
 * and text events from the UnmarshallingContext. It fills the same fields and lists that the
 * getters and serializers read. The lists are created lazily, so a list that was never touched
 * stays null and counts as empty.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

public class ApplicationTypeImpl implements com.hp.ocs.diameter.message.dictionary.ApplicationType, com.sun.xml.bind.JAXBObject, com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallableObject, com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializable, com.hp.ocs.diameter.message.dictionary.impl.runtime.ValidatableObject
{

    /**
     * Child entries for avp elements, or null until first accessed through _getAvp. The
     * unmarshaller adds AvpImpl objects here, and AvpTypeImpl objects in state 13. The serializers
     * treat a null list as empty.
     */
    protected com.sun.xml.bind.util.ListImpl _Avp;
    /**
     * Child entries for command elements, lazily created by _getCommand. It holds CommandImpl
     * objects, or CommandTypeImpl objects added in state 17.
     */
    protected com.sun.xml.bind.util.ListImpl _Command;
    /**
     * Child entries for typedefn elements, lazily created by _getTypedefn. It holds TypedefnImpl
     * objects, or TypedefnTypeImpl objects added in state 15.
     */
    protected com.sun.xml.bind.util.ListImpl _Typedefn;
    /**
     * Null means the name attribute was never set. getName then reports a default, but
     * serializeAttributes omits the attribute entirely.
     */
    protected java.lang.String _Name;
    protected java.lang.String _Uri;
    /**
     * A short cannot be null, so this flag tells an id that was never set apart from an id
     * explicitly set to zero. It decides whether the id attribute is written.
     */
    protected boolean has_Id;
    protected short _Id;
    /**
     * Holds only a class reference.
     */
    public final static java.lang.Class version = (com.hp.ocs.diameter.message.dictionary.impl.JAXBVersion.class);

    /**
     * Validation grammar shared by all instances. It is built on the first createRawValidator call
     * and reused after that.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (com.hp.ocs.diameter.message.dictionary.ApplicationType.class);
    }

    /**
     * Creates the backing list on first use. The public getter and every add in the unmarshaller
     * go through this method, so the list always exists before anything is added to it.
     */
    protected com.sun.xml.bind.util.ListImpl _getAvp() {
        if (_Avp == null) {
            _Avp = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return _Avp;
    }

    /**
     * Returns the live list, not a copy. Items added or removed through it are exactly what
     * serializeBody writes out later.
     */
    public java.util.List getAvp() {
        return _getAvp();
    }

    /**
     * Same lazy creation as _getAvp, applied to the command list.
     */
    protected com.sun.xml.bind.util.ListImpl _getCommand() {
        if (_Command == null) {
            _Command = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return _Command;
    }

    public java.util.List getCommand() {
        return _getCommand();
    }

    /**
     * Same lazy creation as _getAvp, applied to the typedefn list.
     */
    protected com.sun.xml.bind.util.ListImpl _getTypedefn() {
        if (_Typedefn == null) {
            _Typedefn = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return _Typedefn;
    }

    public java.util.List getTypedefn() {
        return _getTypedefn();
    }

    /**
     * Gets the value of the name property.
     *
     */
    public java.lang.String getName() {
        // An unset name reads as "COMMON". That default exists only in this getter and is never
        // stored in _Name.
        if (_Name == null) {
            return "COMMON";
        } else {
            return _Name;
        }
    }

    /**
     * Sets the value of the name property.
     *
     */
    public void setName(java.lang.String value) {
        _Name = value;
    }

    /**
     * Gets the value of the uri property.
     *
     */
    public java.lang.String getUri() {
        return _Uri;
    }

    /**
     * Sets the value of the uri property.
     *
     */
    public void setUri(java.lang.String value) {
        _Uri = value;
    }

    /**
     * Gets the value of the id property.
     *
     */
    public short getId() {
        // Without an explicit id the getter returns 0, parsed from the literal "0" through the
        // converter hook. For example, a new object and one after setId((short) 0) both return 0
        // here, but only the second has has_Id true and gets id="0" written.
        if (!has_Id) {
            return javax.xml.bind.DatatypeConverter.parseShort(com.sun.xml.bind.DatatypeConverterImpl.installHook("0"));
        } else {
            return _Id;
        }
    }

    /**
     * Sets the value of the id property.
     *
     */
    public void setId(short value) {
        // The value is stored first and then has_Id is raised, so the value becomes visible to the
        // getter and to serializeAttributes.
        _Id = value;
        has_Id = true;
    }

    /**
     * Each call returns a fresh handler tied to this instance. Values parsed by that handler are
     * written straight into this object's fields and lists.
     */
    public com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
        return new ApplicationTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Lists that are still null count as length zero, so serializing never creates a list.
        int idx_Avp = 0;
        int len_Avp = ((_Avp == null)?0 :_Avp.size());
        int idx_Command = 0;
        int len_Command = ((_Command == null)?0 :_Command.size());
        int idx_Typedefn = 0;
        int len_Typedefn = ((_Typedefn == null)?0 :_Typedefn.size());
        // Commands are written before typedefns, and typedefns before avps. This matches the order
        // in which the unmarshaller accepts them (states 10, 11, 12).
        while (idx_Command!= len_Command) {
            // An item that is a javax.xml.bind.Element writes its own start and end tags, so only
            // its body is requested here.
            if (_Command.get(idx_Command) instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Command.get(idx_Command++)), "Command");
            } else {
                // Any other item carries only type content. This method therefore writes the
                // surrounding "command" tag in the empty namespace and asks the item to fill in
                // namespaces, attributes and body.
                context.startElement("", "command");
                // idx1 is a copy, so the URI call reads the current item without moving
                // idx_Command. Only the childAsBody call below advances the main index. For
                // example, with idx_Command at 2, all three calls read item 2, and the index
                // becomes 3 only after the body is written.
                int idx1 = idx_Command;
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Command.get(idx1++)), "Command");
                // The serializer needs namespace declarations closed before attributes, and
                // attributes closed before body content. These end calls keep that order.
                context.endNamespaceDecls();
                int idx2 = idx_Command;
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Command.get(idx2++)), "Command");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Command.get(idx_Command++)), "Command");
                context.endElement();
            }
        }
        // Typedefn items are handled exactly like commands, with "typedefn" as the wrapping tag
        // for non-Element items.
        while (idx_Typedefn!= len_Typedefn) {
            if (_Typedefn.get(idx_Typedefn) instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Typedefn.get(idx_Typedefn++)), "Typedefn");
            } else {
                context.startElement("", "typedefn");
                // idx3 and idx4 play the same role as idx1 and idx2: the same item is read for
                // URIs and attributes, and only the body call advances.
                int idx3 = idx_Typedefn;
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Typedefn.get(idx3++)), "Typedefn");
                context.endNamespaceDecls();
                int idx4 = idx_Typedefn;
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Typedefn.get(idx4++)), "Typedefn");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Typedefn.get(idx_Typedefn++)), "Typedefn");
                context.endElement();
            }
        }
        // Avp items come last and use "avp" as the wrapping tag.
        while (idx_Avp!= len_Avp) {
            if (_Avp.get(idx_Avp) instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Avp.get(idx_Avp++)), "Avp");
            } else {
                context.startElement("", "avp");
                // idx5 and idx6 let the URI and attribute calls reuse the current avp item without
                // advancing idx_Avp.
                int idx5 = idx_Avp;
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Avp.get(idx5++)), "Avp");
                context.endNamespaceDecls();
                int idx6 = idx_Avp;
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Avp.get(idx6++)), "Avp");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Avp.get(idx_Avp++)), "Avp");
                context.endElement();
            }
        }
    }

    public void serializeAttributes(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx_Avp = 0;
        int len_Avp = ((_Avp == null)?0 :_Avp.size());
        int idx_Command = 0;
        int len_Command = ((_Command == null)?0 :_Command.size());
        int idx_Typedefn = 0;
        int len_Typedefn = ((_Typedefn == null)?0 :_Typedefn.size());
        // The id attribute is written only after an explicit setId or a parsed id attribute. The 0
        // default from getId is never written.
        if (has_Id) {
            context.startAttribute("", "id");
            try {
                // A conversion failure is passed to Util.handlePrintConversionException with this
                // object, so it does not escape straight out of the method.
                context.text(javax.xml.bind.DatatypeConverter.printShort(_Id), "Id");
            } catch (java.lang.Exception e) {
                com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // The name attribute appears only when _Name was set. An object showing "COMMON" only
        // through the getter round-trips without a name attribute.
        if (_Name!= null) {
            context.startAttribute("", "name");
            try {
                context.text(_Name, "Name");
            } catch (java.lang.Exception e) {
                com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Unlike id and name, uri is written without checking whether _Uri is set.
        context.startAttribute("", "uri");
        try {
            context.text(_Uri, "Uri");
        } catch (java.lang.Exception e) {
            com.hp.ocs.diameter.message.dictionary.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // Only Element items are asked for attributes at this level. Other items are stepped over,
        // because their attributes belong inside the wrapping tag that serializeBody writes.
        while (idx_Command!= len_Command) {
            if (_Command.get(idx_Command) instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Command.get(idx_Command++)), "Command");
            } else {
                idx_Command += 1;
            }
        }
        // The same skip rule applies to typedefn items.
        while (idx_Typedefn!= len_Typedefn) {
            if (_Typedefn.get(idx_Typedefn) instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Typedefn.get(idx_Typedefn++)), "Typedefn");
            } else {
                idx_Typedefn += 1;
            }
        }
        // The same skip rule applies to avp items.
        while (idx_Avp!= len_Avp) {
            if (_Avp.get(idx_Avp) instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Avp.get(idx_Avp++)), "Avp");
            } else {
                idx_Avp += 1;
            }
        }
    }

    /**
     * Mirrors serializeAttributes for namespace declarations. Only Element items contribute at
     * this level, and type-only items declare theirs inside their wrapping tag in serializeBody.
     */
    public void serializeURIs(com.hp.ocs.diameter.message.dictionary.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx_Avp = 0;
        int len_Avp = ((_Avp == null)?0 :_Avp.size());
        int idx_Command = 0;
        int len_Command = ((_Command == null)?0 :_Command.size());
        int idx_Typedefn = 0;
        int len_Typedefn = ((_Typedefn == null)?0 :_Typedefn.size());
        while (idx_Command!= len_Command) {
            if (_Command.get(idx_Command) instanceof javax.xml.bind.Element) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Command.get(idx_Command++)), "Command");
            } else {
                idx_Command += 1;
            }
        }
        while (idx_Typedefn!= len_Typedefn) {
            if (_Typedefn.get(idx_Typedefn) instanceof javax.xml.bind.Element) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Typedefn.get(idx_Typedefn++)), "Typedefn");
            } else {
                idx_Typedefn += 1;
            }
        }
        while (idx_Avp!= len_Avp) {
            if (_Avp.get(idx_Avp) instanceof javax.xml.bind.Element) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Avp.get(idx_Avp++)), "Avp");
            } else {
                idx_Avp += 1;
            }
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return (com.hp.ocs.diameter.message.dictionary.ApplicationType.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The first call deserializes the grammar and stores it in the static field. Later calls
        // on any instance reuse it, and each call still returns a new validator.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Event-driven reader for one application element. States 0 to 8 handle the id, name and uri
     * attributes: 0, 3 and 6 look for each one; 1, 4 and 7 wait for its text; 2, 5 and 8 wait for
     * its end. States 9 to 12 accept command, typedefn and avp children in that order. States 13
     * to 18 handle a child read through its attribute-only type object.
     */
    public class Unmarshaller
        extends com.hp.ocs.diameter.message.dictionary.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context) {
            super(context, "-------------------");
        }

        /**
         * Lets a handler start directly in a given state instead of state 0.
         */
        protected Unmarshaller(com.hp.ocs.diameter.message.dictionary.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Points the base handler at the outer object being filled.
         */
        public java.lang.Object owner() {
            return com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl.this;
        }

        /**
         * Handles a start tag in the current state. Every name test uses ==, so it only matches
         * when the context passes interned strings for local names and URIs.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            // Inside this loop, continue re-runs the switch with the new state, so one event can
            // pass through several states. break leaves the loop and hands the event to the base
            // class.
            do {
                switch (state) {
                    // The attributes of the current element may already be buffered in the
                    // context. Here id is taken directly with eatAttribute, and the handler skips
                    // to state 3 whether or not id was found, because id is optional.
                    case  0 :
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        } else {
                            state = 3;
                        }
                        continue;
                    // name is optional as well. Present or not, the handler moves to state 6.
                    case  3 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        } else {
                            state = 6;
                        }
                        continue;
                    // uri is the one attribute without a skip path. If it is missing, the loop
                    // ends and the event goes to the base class instead of reaching the child
                    // states.
                    case  6 :
                        attIdx = context.getAttribute("", "uri");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        } else {
                            break;
                        }
                    // First child position. A command element is parsed by a new CommandImpl
                    // handler, which returns control in state 10 when it finishes.
                    case  9 :
                        if (("command" == ___local)&&("" == ___uri)) {
                            _getCommand().add(((com.hp.ocs.diameter.message.dictionary.impl.CommandImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.CommandImpl.class), 10, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("command" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 17;
                            return ;
                        }
                        // When the element is not a command, the handler moves to state 10 without
                        // consuming it, so the same event is tested there.
                        state = 10;
                        continue;
                    // Repeating command position. Each command adds one child and comes back here,
                    // and a typedefn element starts the typedefn section with return state 11.
                    case  10 :
                        if (("command" == ___local)&&("" == ___uri)) {
                            _getCommand().add(((com.hp.ocs.diameter.message.dictionary.impl.CommandImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.CommandImpl.class), 10, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("command" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 17;
                            return ;
                        }
                        if (("typedefn" == ___local)&&("" == ___uri)) {
                            _getTypedefn().add(((com.hp.ocs.diameter.message.dictionary.impl.TypedefnImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.TypedefnImpl.class), 11, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("typedefn" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 15;
                            return ;
                        }
                        // Neither a command nor a typedefn, so the handler moves to the typedefn
                        // loop state.
                        state = 11;
                        continue;
                    // Repeating typedefn position. An avp element here starts the avp section,
                    // returning in state 12.
                    case  11 :
                        if (("typedefn" == ___local)&&("" == ___uri)) {
                            _getTypedefn().add(((com.hp.ocs.diameter.message.dictionary.impl.TypedefnImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.TypedefnImpl.class), 11, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("typedefn" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 15;
                            return ;
                        }
                        if (("avp" == ___local)&&("" == ___uri)) {
                            _getAvp().add(((com.hp.ocs.diameter.message.dictionary.impl.AvpImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.AvpImpl.class), 12, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("avp" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 13;
                            return ;
                        }
                        // Moves on to the avp loop without consuming the event.
                        state = 12;
                        continue;
                    // Repeating avp position. Each avp adds one AvpImpl child and comes back to
                    // state 12.
                    case  12 :
                        if (("avp" == ___local)&&("" == ___uri)) {
                            _getAvp().add(((com.hp.ocs.diameter.message.dictionary.impl.AvpImpl) spawnChildFromEnterElement((com.hp.ocs.diameter.message.dictionary.impl.AvpImpl.class), 12, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("avp" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 13;
                            return ;
                        }
                        // Any other element means this application's content is over. Control and
                        // the event go back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // State 13 follows pushing an avp element's attributes. When code is buffered,
                    // consuming it moves the state on, and the start tag is passed to whichever
                    // handler is now current.
                    case  13 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        } else {
                            break;
                        }
                    // State 15 does the same for a typedefn element, where either description or
                    // type-name triggers the hand-off.
                    case  15 :
                        attIdx = context.getAttribute("", "description");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        attIdx = context.getAttribute("", "type-name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        } else {
                            break;
                        }
                    // State 17 does the same for a command element, triggered by application-id or
                    // code.
                    case  17 :
                        attIdx = context.getAttribute("", "application-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        } else {
                            break;
                        }
                    default:
                        break;
                }
                break;
            } while (true);
            // Reached for events that no state above handled.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the uri text exactly as given, with no whitespace processing.
         */
        private void eatText1(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                ApplicationTypeImpl.this._Uri = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the name text exactly as given. After this, getName returns the parsed value
         * instead of the default.
         */
        private void eatText2(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                ApplicationTypeImpl.this._Name = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapses whitespace before parsing, so " 16 " becomes "16" and then 16. If parsing
         * fails, the exception goes to handleParseConversionException and has_Id stays as it was,
         * because the flag is set only after a successful parse.
         */
        private void eatText3(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                ApplicationTypeImpl.this._Id = javax.xml.bind.DatatypeConverter.parseShort(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                ApplicationTypeImpl.this.has_Id = true;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Handles an end tag. It uses the same attribute steps as enterElement, and in states 9 to
         * 11 it just advances, since an end tag means no further children of any kind.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        } else {
                            state = 3;
                        }
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        } else {
                            state = 6;
                        }
                        continue;
                    case  6 :
                        attIdx = context.getAttribute("", "uri");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        } else {
                            break;
                        }
                    // For example, an application with no children receives its end tag in state
                    // 9, passes through 10 and 11 to 12, and then hands control back to the
                    // parent.
                    case  9 :
                        state = 10;
                        continue;
                    case  10 :
                        state = 11;
                        continue;
                    case  11 :
                        state = 12;
                        continue;
                    case  12 :
                        // The end of this element returns control to the parent, passing the end
                        // tag along.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // Within pushed avp attributes, consuming code and re-sending the end tag lets
                    // the current handler process it.
                    case  13 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        } else {
                            break;
                        }
                    // State 14 is the return point after an AvpTypeImpl child. The avp end tag
                    // pops the attributes that were pushed for it and goes back to state 12 for
                    // more avps.
                    case  14 :
                        if (("avp" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  15 :
                        attIdx = context.getAttribute("", "description");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "type-name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        } else {
                            break;
                        }
                    // The return point after a TypedefnTypeImpl child. The typedefn end tag pops
                    // its attributes and resumes the typedefn loop in state 11.
                    case  16 :
                        if (("typedefn" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 11;
                            return ;
                        }
                        break;
                    case  17 :
                        attIdx = context.getAttribute("", "application-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        } else {
                            break;
                        }
                    // The return point after a CommandTypeImpl child. The command end tag pops its
                    // attributes and resumes the command loop in state 10.
                    case  18 :
                        if (("command" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 10;
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                break;
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Handles the start of an attribute. It moves to the matching text-waiting state (1 for
         * id, 4 for name, 7 for uri) and skips past the optional ones when the name does not
         * match.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            do {
                switch (state) {
                    case  0 :
                        if (("id" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    // At this point only uri is accepted. Any other attribute goes to the base
                    // class.
                    case  6 :
                        if (("uri" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        break;
                    // Once the attributes are done, an attribute event walks through the child
                    // states to state 12 and is then handed to the parent.
                    case  9 :
                        state = 10;
                        continue;
                    case  10 :
                        state = 11;
                        continue;
                    case  11 :
                        state = 12;
                        continue;
                    case  12 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    // A code attribute on a pushed avp starts an AvpTypeImpl child, which returns
                    // in state 14.
                    case  13 :
                        if (("code" == ___local)&&("" == ___uri)) {
                            _getAvp().add(((com.hp.ocs.diameter.message.dictionary.impl.AvpTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.AvpTypeImpl.class), 14, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    // Either description or type-name starts a TypedefnTypeImpl child, which
                    // returns in state 16.
                    case  15 :
                        if (("description" == ___local)&&("" == ___uri)) {
                            _getTypedefn().add(((com.hp.ocs.diameter.message.dictionary.impl.TypedefnTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.TypedefnTypeImpl.class), 16, ___uri, ___local, ___qname)));
                            return ;
                        }
                        if (("type-name" == ___local)&&("" == ___uri)) {
                            _getTypedefn().add(((com.hp.ocs.diameter.message.dictionary.impl.TypedefnTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.TypedefnTypeImpl.class), 16, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    // Either application-id or code starts a CommandTypeImpl child, which returns
                    // in state 18.
                    case  17 :
                        if (("application-id" == ___local)&&("" == ___uri)) {
                            _getCommand().add(((com.hp.ocs.diameter.message.dictionary.impl.CommandTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.CommandTypeImpl.class), 18, ___uri, ___local, ___qname)));
                            return ;
                        }
                        if (("code" == ___local)&&("" == ___uri)) {
                            _getCommand().add(((com.hp.ocs.diameter.message.dictionary.impl.CommandTypeImpl) spawnChildFromEnterAttribute((com.hp.ocs.diameter.message.dictionary.impl.CommandTypeImpl.class), 18, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                break;
            } while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Handles the end of an attribute. States 2, 5 and 8 close id, name and uri and move to
         * the next attribute position; the other states follow the same rules as the other event
         * methods.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        } else {
                            state = 3;
                        }
                        continue;
                    // The end of the id attribute moves on to name. An end event for any other
                    // attribute in this state goes to the base class.
                    case  2 :
                        if (("id" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        } else {
                            state = 6;
                        }
                        continue;
                    // The end of the name attribute moves on to uri.
                    case  5 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        attIdx = context.getAttribute("", "uri");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        } else {
                            break;
                        }
                    // The end of the uri attribute opens the child states.
                    case  8 :
                        if (("uri" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    case  9 :
                        state = 10;
                        continue;
                    case  10 :
                        state = 11;
                        continue;
                    case  11 :
                        state = 12;
                        continue;
                    case  12 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  13 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        } else {
                            break;
                        }
                    case  15 :
                        attIdx = context.getAttribute("", "description");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "type-name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        } else {
                            break;
                        }
                    case  17 :
                        attIdx = context.getAttribute("", "application-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        } else {
                            break;
                        }
                    default:
                        break;
                }
                break;
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Handles character data. In states 1, 4 and 7 it is the value of the attribute currently
         * open.
         */
        public void handleText(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            do {
                try {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "id");
                            if (attIdx >= 0) {
                                eatText3(context.eatAttribute(attIdx));
                                state = 3;
                                // Here break only leaves the switch, because the switch sits
                                // inside the try. The continue after the switch then re-runs it
                                // with the new state.
                                break;
                            } else {
                                state = 3;
                            }
                            break;
                        case  1 :
                            // The text is the id value. It is parsed, and the handler waits for
                            // the end of the attribute in state 2.
                            eatText3(value);
                            state = 2;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                eatText2(context.eatAttribute(attIdx));
                                state = 6;
                                break;
                            } else {
                                state = 6;
                            }
                            break;
                        case  4 :
                            // The text is the name value. It is stored, and the handler waits in
                            // state 5.
                            eatText2(value);
                            state = 5;
                            return ;
                        case  6 :
                            attIdx = context.getAttribute("", "uri");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 9;
                                break;
                            } else {
                                // With no uri attribute, the text is dropped here and the state
                                // does not change.
                                return ;
                            }
                        case  7 :
                            // The text is the uri value. It is stored, and the handler waits in
                            // state 8.
                            eatText1(value);
                            state = 8;
                            return ;
                        case  9 :
                            state = 10;
                            break;
                        case  10 :
                            state = 11;
                            break;
                        case  11 :
                            state = 12;
                            break;
                        case  12 :
                            // Text after the children belongs to the parent, so it is handed back
                            // along with control.
                            revertToParentFromText(value);
                            return ;
                        case  13 :
                            attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            } else {
                                return ;
                            }
                        case  15 :
                            attIdx = context.getAttribute("", "description");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            attIdx = context.getAttribute("", "type-name");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            } else {
                                return ;
                            }
                        case  17 :
                            attIdx = context.getAttribute("", "application-id");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            } else {
                                return ;
                            }
                        // Text in any unlisted state is dropped without effect.
                        default:
                            return ;
                    }
                    continue;
                } catch (java.lang.RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                    return ;
                }
            } while (true);
        }

    }

}
