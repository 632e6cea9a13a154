/*
 * Builds a JAXB context for the Diameter dictionary binding and also acts as the factory for its
 * content objects. When the class loads, two static maps are filled. One maps each content
 * interface to the name of its implementation class. The other maps each unqualified XML tag to
 * the element interface it binds to. Both maps are passed by reference, with this class, to a
 * GrammarInfoImpl that every constructor call hands to DefaultJAXBContextImpl. The create methods
 * build implementation objects directly with new, one per interface, without going through the
 * maps.
 */
package com.hp.ocs.diameter.message.dictionary;

import com.hp.ocs.diameter.message.dictionary.impl.runtime.DefaultJAXBContextImpl;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.GrammarInfo;
import com.hp.ocs.diameter.message.dictionary.impl.runtime.GrammarInfoImpl;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

public class ObjectFactory extends DefaultJAXBContextImpl {


    /**
     * Maps each content interface to the fully qualified name of its implementation class, stored
     * as a String, not a Class. It holds 31 entries. HashMap rounds the initial capacity of 43 up
     * to 64, and with the 0.75 load factor the resize threshold is 48, so the table never resizes
     * while the static block runs.
     */
    private static HashMap defaultImplementations = new HashMap(43, 0.75f);
    /**
     * Maps unqualified XML tag names to the element interfaces, those extending
     * javax.xml.bind.Element. It uses the default capacity of 16 with a threshold of 12, so adding
     * the thirteenth of its 16 entries causes one resize.
     */
    private static HashMap rootTagMap = new HashMap();
    /**
     * Static fields initialize in textual order, so both maps are created before this line. They
     * are still empty when passed here and get their entries only in the static block below, which
     * runs after this initializer. Moving either map declaration below this line breaks
     * compilation, because an initializer cannot use a later static field by its simple name.
     */
    public final static GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, com.hp.ocs.diameter.message.dictionary.ObjectFactory.class);
    /**
     * Evaluating this class literal at load time needs JAXBVersion on the classpath, but it does
     * not run that class's static initializers.
     */
    public final static Class version = (com.hp.ocs.diameter.message.dictionary.impl.JAXBVersion.class);

    static {

        // Each key is a content interface, and each value names the class that the matching create
        // method below instantiates. For example, Avp maps to AvpImpl, and createAvp returns a new
        // AvpImpl. The names are plain strings, so the compiler does not catch a renamed class
        // here, only in the create methods.
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Type.class), "com.hp.ocs.diameter.message.dictionary.impl.TypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.TypedefnType.class), "com.hp.ocs.diameter.message.dictionary.impl.TypedefnTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Required.class), "com.hp.ocs.diameter.message.dictionary.impl.RequiredImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Optional.class), "com.hp.ocs.diameter.message.dictionary.impl.OptionalImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Command.class), "com.hp.ocs.diameter.message.dictionary.impl.CommandImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Base.class), "com.hp.ocs.diameter.message.dictionary.impl.BaseImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Avp.class), "com.hp.ocs.diameter.message.dictionary.impl.AvpImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.DictionaryType.class), "com.hp.ocs.diameter.message.dictionary.impl.DictionaryTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.AvpType.class), "com.hp.ocs.diameter.message.dictionary.impl.AvpTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Typedefn.class), "com.hp.ocs.diameter.message.dictionary.impl.TypedefnImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.RequestrulesType.class), "com.hp.ocs.diameter.message.dictionary.impl.RequestrulesTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.EnumType.class), "com.hp.ocs.diameter.message.dictionary.impl.EnumTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.AvpruleType.class), "com.hp.ocs.diameter.message.dictionary.impl.AvpruleTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Application.class), "com.hp.ocs.diameter.message.dictionary.impl.ApplicationImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Grouped.class), "com.hp.ocs.diameter.message.dictionary.impl.GroupedImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Enum.class), "com.hp.ocs.diameter.message.dictionary.impl.EnumImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Fixed.class), "com.hp.ocs.diameter.message.dictionary.impl.FixedImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Requestrules.class), "com.hp.ocs.diameter.message.dictionary.impl.RequestrulesImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Avprule.class), "com.hp.ocs.diameter.message.dictionary.impl.AvpruleImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.OptionalType.class), "com.hp.ocs.diameter.message.dictionary.impl.OptionalTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Vendor.class), "com.hp.ocs.diameter.message.dictionary.impl.VendorImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.ApplicationType.class), "com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.VendorType.class), "com.hp.ocs.diameter.message.dictionary.impl.VendorTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.GroupedType.class), "com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.RequiredType.class), "com.hp.ocs.diameter.message.dictionary.impl.RequiredTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.CommandType.class), "com.hp.ocs.diameter.message.dictionary.impl.CommandTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.AnswerrulesType.class), "com.hp.ocs.diameter.message.dictionary.impl.AnswerrulesTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.FixedType.class), "com.hp.ocs.diameter.message.dictionary.impl.FixedTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Answerrules.class), "com.hp.ocs.diameter.message.dictionary.impl.AnswerrulesImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.TypeType.class), "com.hp.ocs.diameter.message.dictionary.impl.TypeTypeImpl");
        defaultImplementations.put((com.hp.ocs.diameter.message.dictionary.Dictionary.class), "com.hp.ocs.diameter.message.dictionary.impl.DictionaryImpl");

        // Every key uses an empty namespace URI, so only unqualified tags match; a namespaced avp
        // element is not found. Each value is an element interface. The Type-suffixed interfaces
        // get no tag because they do not extend Element. For example, the base tag maps to Base,
        // whose content is ApplicationType.
        rootTagMap.put(new javax.xml.namespace.QName("", "avprule"), com.hp.ocs.diameter.message.dictionary.Avprule.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "vendor"), com.hp.ocs.diameter.message.dictionary.Vendor.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "requestrules"), com.hp.ocs.diameter.message.dictionary.Requestrules.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "required"), com.hp.ocs.diameter.message.dictionary.Required.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "type"), com.hp.ocs.diameter.message.dictionary.Type.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "answerrules"), com.hp.ocs.diameter.message.dictionary.Answerrules.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "typedefn"), com.hp.ocs.diameter.message.dictionary.Typedefn.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "fixed"), com.hp.ocs.diameter.message.dictionary.Fixed.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "avp"), com.hp.ocs.diameter.message.dictionary.Avp.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "enum"), com.hp.ocs.diameter.message.dictionary.Enum.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "grouped"), com.hp.ocs.diameter.message.dictionary.Grouped.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "base"), com.hp.ocs.diameter.message.dictionary.Base.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "command"), com.hp.ocs.diameter.message.dictionary.Command.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "optional"), com.hp.ocs.diameter.message.dictionary.Optional.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "dictionary"), com.hp.ocs.diameter.message.dictionary.Dictionary.class);
        rootTagMap.put(new javax.xml.namespace.QName("", "application"), com.hp.ocs.diameter.message.dictionary.Application.class);
    }

    /**
     * Passes the shared static grammar info, so every instance describes the same grammar.
     */
    public ObjectFactory() {
        super(grammarInfo);
    }

    /**
     * Passes the call straight to DefaultJAXBContextImpl, so the result and any JAXBException come
     * from the superclass.
     */
    @Override
    public Object newInstance(Class javaContentInterface)
            throws JAXBException {
        return super.newInstance(javaContentInterface);
    }

    /**
     * Property lookup, and any PropertyException, is entirely the superclass's.
     */
    @Override
    public Object getProperty(String name)
            throws PropertyException {
        return super.getProperty(name);
    }

    /**
     * Passes the name and value unchanged to the superclass.
     */
    @Override
    public void setProperty(String name, Object value)
            throws PropertyException {
        super.setProperty(name, value);
    }

    /**
     * Every create method below returns a fresh object built with new on each call and bypasses
     * newInstance and defaultImplementations. The class named here must stay in step with that
     * map's entry for the same interface.
     */
    public com.hp.ocs.diameter.message.dictionary.Type createType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.TypeImpl();
    }

    /**
     * Builds the plain type form; createTypedefn builds the element form that the typedefn tag
     * maps to.
     */
    public com.hp.ocs.diameter.message.dictionary.TypedefnType createTypedefnType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.TypedefnTypeImpl();
    }

    /**
     * Element form of the required rule group.
     */
    public com.hp.ocs.diameter.message.dictionary.Required createRequired()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.RequiredImpl();
    }

    /**
     * Element form of the optional rule group.
     */
    public com.hp.ocs.diameter.message.dictionary.Optional createOptional()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.OptionalImpl();
    }

    /**
     * Element form of a command.
     */
    public com.hp.ocs.diameter.message.dictionary.Command createCommand()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.CommandImpl();
    }

    /**
     * Root form of base, backed by ApplicationType content.
     */
    public com.hp.ocs.diameter.message.dictionary.Base createBase()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.BaseImpl();
    }

    /**
     * Element form of an AVP definition.
     */
    public com.hp.ocs.diameter.message.dictionary.Avp createAvp()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.AvpImpl();
    }

    /**
     * Plain type form; createDictionary gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.DictionaryType createDictionaryType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.DictionaryTypeImpl();
    }

    /**
     * Plain type form; createAvp gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.AvpType createAvpType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.AvpTypeImpl();
    }

    /**
     * Element form of a type definition.
     */
    public com.hp.ocs.diameter.message.dictionary.Typedefn createTypedefn()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.TypedefnImpl();
    }

    /**
     * Plain type form; createRequestrules gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.RequestrulesType createRequestrulesType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.RequestrulesTypeImpl();
    }

    /**
     * Plain type form; createEnum gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.EnumType createEnumType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.EnumTypeImpl();
    }

    /**
     * Plain type form; createAvprule gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.AvpruleType createAvpruleType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.AvpruleTypeImpl();
    }

    /**
     * Element form of an application.
     */
    public com.hp.ocs.diameter.message.dictionary.Application createApplication()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.ApplicationImpl();
    }

    /**
     * Element form of a grouped AVP rule set.
     */
    public com.hp.ocs.diameter.message.dictionary.Grouped createGrouped()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.GroupedImpl();
    }

    /**
     * Element form of one enumerated value.
     */
    public com.hp.ocs.diameter.message.dictionary.Enum createEnum()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.EnumImpl();
    }

    /**
     * Element form of the fixed rule group.
     */
    public com.hp.ocs.diameter.message.dictionary.Fixed createFixed()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.FixedImpl();
    }

    /**
     * Element form of request rules.
     */
    public com.hp.ocs.diameter.message.dictionary.Requestrules createRequestrules()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.RequestrulesImpl();
    }

    /**
     * Element form of one AVP rule.
     */
    public com.hp.ocs.diameter.message.dictionary.Avprule createAvprule()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.AvpruleImpl();
    }

    /**
     * Plain type form; createOptional gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.OptionalType createOptionalType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.OptionalTypeImpl();
    }

    /**
     * Element form of a vendor entry.
     */
    public com.hp.ocs.diameter.message.dictionary.Vendor createVendor()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.VendorImpl();
    }

    /**
     * Plain type form shared by application and base.
     */
    public com.hp.ocs.diameter.message.dictionary.ApplicationType createApplicationType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.ApplicationTypeImpl();
    }

    /**
     * Plain type form; createVendor gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.VendorType createVendorType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.VendorTypeImpl();
    }

    /**
     * Plain type form; createGrouped gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.GroupedType createGroupedType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.GroupedTypeImpl();
    }

    /**
     * Plain type form; createRequired gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.RequiredType createRequiredType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.RequiredTypeImpl();
    }

    /**
     * Plain type form; createCommand gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.CommandType createCommandType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.CommandTypeImpl();
    }

    /**
     * Plain type form; createAnswerrules gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.AnswerrulesType createAnswerrulesType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.AnswerrulesTypeImpl();
    }

    /**
     * Plain type form; createFixed gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.FixedType createFixedType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.FixedTypeImpl();
    }

    /**
     * Element form of answer rules.
     */
    public com.hp.ocs.diameter.message.dictionary.Answerrules createAnswerrules()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.AnswerrulesImpl();
    }

    /**
     * Plain type form; createType gives the element form.
     */
    public com.hp.ocs.diameter.message.dictionary.TypeType createTypeType()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.TypeTypeImpl();
    }

    /**
     * Element form of the top-level dictionary.
     */
    public com.hp.ocs.diameter.message.dictionary.Dictionary createDictionary()
            throws JAXBException {
        return new com.hp.ocs.diameter.message.dictionary.impl.DictionaryImpl();
    }

}
