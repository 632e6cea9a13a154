/*
 * Stand-in for the JAXB 1.0 binding compiler's runtime class of the same name, which the compiler
 * writes beside the generated classes and no package registry serves. Written from what the
 * generated classes of this package call.
 */
package com.hp.ocs.diameter.message.dictionary.impl.runtime;

import java.util.ArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshallerHandler;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Drives the generated state machines from SAX events. Element and attribute names are interned
 * (the machines compare them with ==); character data that is only white space is dropped, any
 * other is handed to the current handler when the next tag arrives.
 */
public class SAXUnmarshallerHandlerImpl extends DefaultHandler implements UnmarshallerHandler, UnmarshallingContext {

    private final GrammarInfo grammar;
    private final ArrayList handlers = new ArrayList();
    private final ArrayList mementos = new ArrayList();
    private final ArrayList attStack = new ArrayList();
    private final ArrayList usedStack = new ArrayList();
    private final StringBuilder text = new StringBuilder();
    private Locator locator;
    private Object result;
    private UnmarshallingEventHandler root;

    public SAXUnmarshallerHandlerImpl(GrammarInfo grammar) {
        this.grammar = grammar;
    }

    public Object getResult() throws JAXBException {
        if (result == null) {
            throw new IllegalStateException("no document has been unmarshalled");
        }
        return result;
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public Locator getLocator() {
        return locator;
    }

    public void startDocument() {
        handlers.clear();
        mementos.clear();
        attStack.clear();
        usedStack.clear();
        text.setLength(0);
        result = null;
        root = null;
    }

    public void startElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        flushText();
        uri = uri == null ? "" : uri.intern();
        local = local.intern();
        if (handlers.isEmpty()) {
            try {
                root = grammar.createUnmarshaller(uri, local, this);
            } catch (JAXBException e) {
                throw new SAXException(e);
            }
            if (root == null) {
                throw new SAXParseException("unexpected root element <" + qname + ">", locator);
            }
            pushContentHandler(root, -1);
        }
        getCurrentHandler().enterElement(uri, local, qname, atts);
    }

    public void endElement(String uri, String local, String qname) throws SAXException {
        flushText();
        getCurrentHandler().leaveElement(uri == null ? "" : uri.intern(), local.intern(), qname);
    }

    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void endDocument() throws SAXException {
        if (handlers.size() != 1 || !attStack.isEmpty()) {
            throw new SAXParseException("document ended before the root element was complete", locator);
        }
        result = root.owner();
    }

    private void flushText() throws SAXException {
        if (text.length() == 0) {
            return;
        }
        String s = text.toString();
        text.setLength(0);
        if (s.trim().length() > 0 && !handlers.isEmpty()) {
            getCurrentHandler().text(s);
        }
    }

    /**
     * collectText is ignored in this stub; the JAXB 1.0 runtime keeps it with each attribute frame
     * to decide whether character data under the element is collected.
     */
    public void pushAttributes(Attributes atts, boolean collectText) {
        attStack.add(new AttributesImpl(atts));
        usedStack.add(new boolean[atts.getLength()]);
    }

    public void popAttributes() {
        attStack.remove(attStack.size() - 1);
        usedStack.remove(usedStack.size() - 1);
    }

    private AttributesImpl topAttributes() {
        return (AttributesImpl) attStack.get(attStack.size() - 1);
    }

    private boolean[] topUsed() {
        return (boolean[]) usedStack.get(usedStack.size() - 1);
    }

    public int getAttribute(String uri, String local) {
        AttributesImpl atts = topAttributes();
        boolean[] used = topUsed();
        for (int i = 0; i < atts.getLength(); i++) {
            if (!used[i] && local.equals(atts.getLocalName(i)) && uri.equals(atts.getURI(i))) {
                return i;
            }
        }
        return -1;
    }

    public String eatAttribute(int idx) throws SAXException {
        topUsed()[idx] = true;
        return topAttributes().getValue(idx);
    }

    public void consumeAttribute(int idx) throws SAXException {
        AttributesImpl atts = topAttributes();
        topUsed()[idx] = true;
        String uri = atts.getURI(idx).intern();
        String local = atts.getLocalName(idx).intern();
        String qname = atts.getQName(idx);
        getCurrentHandler().enterAttribute(uri, local, qname);
        getCurrentHandler().text(atts.getValue(idx));
        getCurrentHandler().leaveAttribute(uri, local, qname);
    }

    public UnmarshallingEventHandler getCurrentHandler() {
        return (UnmarshallingEventHandler) handlers.get(handlers.size() - 1);
    }

    public void pushContentHandler(UnmarshallingEventHandler handler, int memento) {
        handlers.add(handler);
        mementos.add(Integer.valueOf(memento));
    }

    public void popContentHandler() throws SAXException {
        if (handlers.size() < 2) {
            throw new SAXParseException("unexpected content after the root element", locator);
        }
        handlers.remove(handlers.size() - 1);
        int memento = ((Integer) mementos.remove(mementos.size() - 1)).intValue();
        getCurrentHandler().leaveChild(memento);
    }
}
