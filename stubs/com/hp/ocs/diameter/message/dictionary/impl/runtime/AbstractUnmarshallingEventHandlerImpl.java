/*
 * Stand-in for the JAXB 1.0 binding compiler's runtime class of the same name, which the compiler
 * writes beside the generated classes and no package registry serves. Written from what the
 * generated classes of this package call.
 */
package com.hp.ocs.diameter.message.dictionary.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Base of the generated state machines. The event methods here are reached only when a generated
 * handler finds no transition for the event, so they refuse it.
 */
public abstract class AbstractUnmarshallingEventHandlerImpl implements UnmarshallingEventHandler {

    protected final UnmarshallingContext context;
    protected int state;

    /** stateTextTypes has one character per state of the generated machine. */
    public AbstractUnmarshallingEventHandlerImpl(UnmarshallingContext context, String stateTextTypes) {
        // This stub ignores stateTextTypes, so text() passes every string to handleText unchanged;
        // the JAXB 1.0 runtime keeps it to pick out list-typed states and handles their text
        // differently.
        this.context = context;
    }

    public void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        unexpected("element <" + qname + ">");
    }

    public void leaveElement(String uri, String local, String qname) throws SAXException {
        unexpected("end tag </" + qname + ">");
    }

    public void enterAttribute(String uri, String local, String qname) throws SAXException {
        unexpected("attribute " + qname);
    }

    public void leaveAttribute(String uri, String local, String qname) throws SAXException {
        unexpected("end of attribute " + qname);
    }

    public final void text(String s) throws SAXException {
        handleText(s);
    }

    protected abstract void handleText(String s) throws SAXException;

    public void leaveChild(int nextState) throws SAXException {
        state = nextState;
    }

    private void unexpected(String what) throws SAXException {
        throw new SAXParseException("unexpected " + what + " (" + owner().getClass().getName() + ", state " + state
                + "): an element or a required attribute is missing or out of order", context.getLocator());
    }

    protected void handleUnexpectedTextException(String text, RuntimeException e) throws SAXException {
        throw new SAXParseException("unexpected text \"" + text + "\"", context.getLocator(), e);
    }

    protected void handleParseConversionException(Exception e) throws SAXException {
        if (e instanceof SAXException) {
            throw (SAXException) e;
        }
        throw new SAXParseException("value cannot be converted: " + e, context.getLocator(), e);
    }

    private Object newChild(Class implClass) throws SAXException {
        try {
            return implClass.newInstance();
        } catch (InstantiationException e) {
            throw new SAXException(e);
        } catch (IllegalAccessException e) {
            throw new SAXException(e);
        }
    }

    private UnmarshallingEventHandler push(UnmarshallingEventHandler handler, int nextState) {
        context.pushContentHandler(handler, nextState);
        return handler;
    }

    private UnmarshallingEventHandler push(Object child, int nextState) {
        return push(((UnmarshallableObject) child).createUnmarshaller(context), nextState);
    }

    protected void spawnHandlerFromEnterElement(UnmarshallingEventHandler handler, int nextState,
            String uri, String local, String qname, Attributes atts) throws SAXException {
        push(handler, nextState).enterElement(uri, local, qname, atts);
    }

    protected void spawnHandlerFromLeaveElement(UnmarshallingEventHandler handler, int nextState,
            String uri, String local, String qname) throws SAXException {
        push(handler, nextState).leaveElement(uri, local, qname);
    }

    protected void spawnHandlerFromEnterAttribute(UnmarshallingEventHandler handler, int nextState,
            String uri, String local, String qname) throws SAXException {
        push(handler, nextState).enterAttribute(uri, local, qname);
    }

    protected void spawnHandlerFromLeaveAttribute(UnmarshallingEventHandler handler, int nextState,
            String uri, String local, String qname) throws SAXException {
        push(handler, nextState).leaveAttribute(uri, local, qname);
    }

    protected void spawnHandlerFromText(UnmarshallingEventHandler handler, int nextState, String value)
            throws SAXException {
        push(handler, nextState).text(value);
    }

    protected Object spawnChildFromEnterElement(Class implClass, int nextState,
            String uri, String local, String qname, Attributes atts) throws SAXException {
        Object child = newChild(implClass);
        push(child, nextState).enterElement(uri, local, qname, atts);
        return child;
    }

    protected Object spawnChildFromLeaveElement(Class implClass, int nextState,
            String uri, String local, String qname) throws SAXException {
        Object child = newChild(implClass);
        push(child, nextState).leaveElement(uri, local, qname);
        return child;
    }

    protected Object spawnChildFromEnterAttribute(Class implClass, int nextState,
            String uri, String local, String qname) throws SAXException {
        Object child = newChild(implClass);
        push(child, nextState).enterAttribute(uri, local, qname);
        return child;
    }

    protected Object spawnChildFromLeaveAttribute(Class implClass, int nextState,
            String uri, String local, String qname) throws SAXException {
        Object child = newChild(implClass);
        push(child, nextState).leaveAttribute(uri, local, qname);
        return child;
    }

    protected Object spawnChildFromText(Class implClass, int nextState, String value) throws SAXException {
        Object child = newChild(implClass);
        push(child, nextState).text(value);
        return child;
    }

    protected void revertToParentFromEnterElement(String uri, String local, String qname, Attributes atts)
            throws SAXException {
        context.popContentHandler();
        context.getCurrentHandler().enterElement(uri, local, qname, atts);
    }

    protected void revertToParentFromLeaveElement(String uri, String local, String qname) throws SAXException {
        context.popContentHandler();
        context.getCurrentHandler().leaveElement(uri, local, qname);
    }

    protected void revertToParentFromEnterAttribute(String uri, String local, String qname) throws SAXException {
        context.popContentHandler();
        context.getCurrentHandler().enterAttribute(uri, local, qname);
    }

    protected void revertToParentFromLeaveAttribute(String uri, String local, String qname) throws SAXException {
        context.popContentHandler();
        context.getCurrentHandler().leaveAttribute(uri, local, qname);
    }

    protected void revertToParentFromText(String value) throws SAXException {
        context.popContentHandler();
        context.getCurrentHandler().text(value);
    }
}
