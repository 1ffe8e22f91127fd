/*
 * Orders documents by a chain of comparators. Each link reads one value from both documents
 * through a doc accessor, compares the two values, negates the result for descending order and
 * passes ties to the next link. The chain is stored as XML through FolderedObject. loadObject
 * turns a sequence of comparator elements into linked instances, and saveObject writes each link
 * as a sibling element in chain order, so saving and loading keep the order. The file path is
 * static and shared by all instances.
 */
package com.priretec.courier.filter;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.filter.access.DocAccessorFactory;
import com.priretec.courier.filter.access.IDocAccessor;
import com.priretec.courier.filter.access.IDocAccessorFactory;
import com.priretec.util.xml.XMLTools;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DocComparator base class for sorting documents with support for composition and store comparators
 */
public class DocComparator extends FolderedObject implements Comparator {
    static final String DEFAULT_PATH = ".";
    static final String EXTENSION = "cmp";
    static final boolean IS_FIELD_DEFAULT_VALUE = true;
    static final boolean IS_STRAIGHT_DEFAULT_VALUE = true;
    final static boolean IS_ENABLED_DEFAULT_VALUE = true;
    /**
     * Shared by every instance and returned by getPath; the setters below ignore null and keep the
     * current value.
     */
    private static String path = DEFAULT_PATH;

    public static void setPath(File filePath) {
        if (filePath != null) {
            path = filePath.getPath();
        }
    }

    public static void setPath(String path) {
        if (path != null) {
            DocComparator.path = path;
        }
    }

    static final String ROOT_TAG_NAME = "doccomparator";
    static final String TAG_NAME = "comparator";
    static final String VALUE_ATTRIBUTE = "value";
    static final String TYPE_ATTRIBUTE = "type";
    static final String FIELD_TYPE = "field";
    static final String VALUE_TYPE = "value";
    static final String ORDER_ATTRIBUTE = "order";
    static final String ASCENDING_VALUE = "ascending";
    static final String DESCENDING_VALUE = "descending";
    static final String ENABLED_ATTRIBUTE = "use";

    /**
     * Next link of the chain, consulted only when this link's own result is 0.
     */
    private DocComparator nextComparator = null;
    /**
     * Name handed to the doc accessor; while it is null, ownCompare returns 0, so this link only
     * defers to the next.
     */
    private String method = null;
    private boolean isField = IS_FIELD_DEFAULT_VALUE;
    /**
     * When false, only this link's own result is negated; the next link keeps its own direction.
     */
    protected boolean isStraight = IS_STRAIGHT_DEFAULT_VALUE;
    private boolean enabled = IS_ENABLED_DEFAULT_VALUE;
    private IDocAccessorFactory docAccessorFactory;

    public DocComparator() {
    }

    public DocComparator(File file) throws Exception {
        super(file);
        read();
    }

    protected DocComparator(DocComparator prototype) {
        updateObject(prototype);
    }

    @Override
	public String getPath() {
        return path;
    }

    @Override
	public String getExtension() {
        return EXTENSION;
    }

    public DocComparator getNextComparator() {
        return nextComparator;
    }

    public void setNextComparator(DocComparator nextComparator) {
        this.nextComparator = nextComparator;
    }

    public String getMethod() {
        return method;
    }

    public boolean isValue() {
        return !isField;
    }

    boolean isFieldComparator() {
        return isField;
    }

    public void setMethod(String method, boolean isField) {
        this.method = method;
        this.isField = isField;
    }

    public boolean getStraight() {
        return isStraight;
    }

    public void setStraight(boolean straight) {
        this.isStraight = straight;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Copies the prototype's settings and clones its next link, which recursively clones the rest,
     * so the copy shares no chain links with the prototype. The accessor factory is not copied and
     * is fetched again when needed.
     */
    public void updateObject(Object prototype) {
        super.updateObject(prototype);
        DocComparator prototypeComparator = (DocComparator) prototype;
        if (prototypeComparator.nextComparator != null) {
            this.nextComparator = (DocComparator) prototypeComparator.nextComparator.clone();
        } else {
            this.nextComparator = null;
        }
        this.method = prototypeComparator.method;
        this.isField = prototypeComparator.isField;
        this.isStraight = prototypeComparator.isStraight;
        this.enabled = prototypeComparator.enabled;
    }

    /**
     * True when any later link is enabled. For example, A→B(disabled)→C(enabled) gives true for A
     * through B's recursive call.
     */
    public boolean hasNext() {
        boolean result = false;
        if (nextComparator != null) {
            result = nextComparator.isEnabled();
            result = result || nextComparator.hasNext();
        }
        return result;
    }

    public int compare(Object object1, Object object2) {
        Doc doc1 = (Doc) object1;
        Doc doc2 = (Doc) object2;
        return compareDocuments(doc1, doc2);
    }

    /**
     * Gives a lexicographic order: with a chain of date descending then title, two documents with
     * equal dates come out in title order.
     */
    int compareDocuments(Doc doc1, Doc doc2) {
        int result = ownCompare(doc1, doc2);
        if (result == 0) {
            result = compareWithNextComparator(doc1, doc2);
        }
        return result;
    }

    /**
     * A disabled link or a null method yields 0, so the comparison falls to the next link;
     * descending order turns a value result of -1 into 1.
     */
    int ownCompare(Doc document1, Doc document2) {
        int result = 0;
        if (enabled && (method != null)) {
            Object value1 = getValue(document1);
            Object value2 = getValue(document2);
            result = compareValues(value1, value2);
            if (!isStraight) {
                result = -result;
            }
        }
        return result;
    }

    int compareWithNextComparator(Doc doc1, Doc doc2) {
        int result = 0;
        if (nextComparator != null) {
            result = nextComparator.compareDocuments(doc1, doc2);
        }
        return result;
    }

    /**
     * Equality and hashCode depend only on the method name and ignore direction, type, the enabled
     * flag and the chain.
     */
    @Override
	public boolean equals(Object object) {
        if (!(object instanceof DocComparator)) {
            return false;
        }
        DocComparator docComparator = (DocComparator) object;
        String otherMethod = docComparator.getMethod();
        return (method == null) ? (otherMethod == null) : method.equals(otherMethod);
    }

    @Override
	public int hashCode() {
        return (method == null) ? 0 : method.hashCode();
    }

    @Override
	protected Element getRootElement(Document xDocument) {
        return xDocument.createElement(DocComparator.ROOT_TAG_NAME);
    }

    /**
     * Nulls sort first and two nulls tie. An empty string sorts before any non-String value, so ""
     * against a Date gives -1. Dates compare by milliseconds, and other Comparable values use
     * compareTo. Mismatched types such as a Date against a String therefore throw, and the
     * exception is rethrown as a RuntimeException carrying both values. A first value that is not
     * Comparable gives 0.
     */
    int compareValues(Object value1, Object value2) {
        if (value1 == null && value2 == null) {
            return 0;
        }
        if (value1 == null) {
            return -1;
        }
        if (value2 == null) {
            return 1;
        }
        int result = 0;
        try {
            if ("".equals(value1) && !(value2 instanceof String)) {
                result = -1;
            } else if ("".equals(value2) && !(value1 instanceof String)) {
                result = 1;
            } else if ((value1 instanceof Date) && (value2 instanceof Date)) {
                Date firstDate = (Date) value1;
                Date secondDate = (Date) value2;
                result = compareDates(firstDate, secondDate);
            } else if (value1 instanceof Comparable) {
                result = ((Comparable) value1).compareTo(value2);
            } else if ((value1 instanceof Boolean) && (value2 instanceof Boolean)) {
                boolean boolean1 = ((Boolean) value1).booleanValue();
                boolean boolean2 = ((Boolean) value2).booleanValue();
                if (boolean1 && !boolean2) {
                    result = 1;
                } else if (!boolean1 && boolean2) {
                    result = -1;
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("Compare document error: " + ex + " v1=\"" + value1 + "\"" + " v2=\"" + value2 + "\"", ex);
        }
        return result;
    }

    /**
     * Reduces the millisecond difference to -1, 0 or 1.
     */
    private int compareDates(Date firstDate, Date secondDate) {
        long difference = firstDate.getTime() - secondDate.getTime();
        int result;
        if (difference > 0) {
            result = 1;
        } else if (difference < 0) {
            result = -1;
        } else {
            assert difference == 0;
            result = 0;
        }
        return result;
    }

    /**
     * Builds a new accessor on each call, a field or value accessor according to isField. Any
     * exception while reading leaves the result null, which compareValues sorts first.
     */
    Object getValue(Doc doc) {
        IDocAccessorFactory factory = getDocAccessorFactory();
        IDocAccessor docAccessor = factory.createDocAccessor(isField);
        Object result = null;
        try {
            result = docAccessor.getValue(doc, method);
        } catch (Exception ignored) {
            // value stays null when it cannot be read
        }
        return result;
    }

    /**
     * Falls back lazily to the shared DocAccessorFactory unless setDocAccessorFactory injected
     * another factory.
     */
    private IDocAccessorFactory getDocAccessorFactory() {
        if (docAccessorFactory == null) {
            docAccessorFactory = DocAccessorFactory.getInstance();
        }
        return docAccessorFactory;
    }

    void setDocAccessorFactory(IDocAccessorFactory docAccessorFactory) {
        this.docAccessorFactory = docAccessorFactory;
    }

    /**
     * The first comparator element configures this instance, and each later element becomes a new
     * link appended after it, in document order. A list with no elements throws an IOException.
     */
    @Override
	protected void loadObject(Element xParent) throws Exception {
        final List xComparators = XMLTools.getChildElements(xParent, DocComparator.TAG_NAME);
        assert xComparators != null;
        if (xComparators.isEmpty()) {
            throw new IOException("No more comporators");
        }
        Iterator i = xComparators.iterator();
        Element xComparator = (Element) i.next();
        updateOwnAttributes(xComparator);
        DocComparator current = this;
        while (i.hasNext()) {
            Element xNextComparator = (Element) i.next();
            DocComparator nextComparator = new DocComparator();
            nextComparator.updateOwnAttributes(xNextComparator);
            current.setNextComparator(nextComparator);
            current = nextComparator;
        }
    }

    /**
     * Missing attributes read as empty strings, so the method becomes "". Any type other than
     * exactly "field" means a value comparator, and only "descending" reverses the order. The use
     * attribute is not trimmed, and Boolean.valueOf accepts only a case-insensitive "true". An
     * element without that attribute therefore loads disabled, unlike the default of a new
     * instance.
     */
    private void updateOwnAttributes(Element xComparator) {
        method = xComparator.getAttribute(DocComparator.VALUE_ATTRIBUTE).trim();
        String typeAttribute = xComparator.getAttribute(DocComparator.TYPE_ATTRIBUTE).trim();
        isField = DocComparator.FIELD_TYPE.equals(typeAttribute);
        String orderAttribute = xComparator.getAttribute(DocComparator.ORDER_ATTRIBUTE).trim();
        isStraight = !DocComparator.DESCENDING_VALUE.equals(orderAttribute);
        String enabledAttribute = xComparator.getAttribute(ENABLED_ATTRIBUTE);
        enabled = Boolean.valueOf(enabledAttribute).booleanValue();
    }

    /**
     * Writes this link's element and then recurses into the next link, so all links become sibling
     * comparator elements under one parent.
     */
    @Override
	protected void saveObject(Element xParent, Document xDocument) throws Exception {
        appendOwnElement(xParent, xDocument);
        appendNextComparator(xParent, xDocument);
    }

    private void appendOwnElement(Element xParent, Document xDocument) {
        Element comparator = xDocument.createElement(DocComparator.TAG_NAME);
        // A null method writes no value attribute, and the link then reads back with an empty
        // method.
        if (method != null) {
            comparator.setAttribute(DocComparator.VALUE_ATTRIBUTE, method);
        }
        comparator.setAttribute(DocComparator.TYPE_ATTRIBUTE, getTypeAttribute());
        comparator.setAttribute(DocComparator.ORDER_ATTRIBUTE, getStraightAttribute());
        comparator.setAttribute(ENABLED_ATTRIBUTE, String.valueOf(enabled));
        xParent.appendChild(comparator);
    }

    private void appendNextComparator(Element xParent, Document xDocument) throws Exception {
        if (nextComparator != null) {
            nextComparator.saveObject(xParent, xDocument);
        }
    }

    private String getTypeAttribute() {
        String result = DocComparator.FIELD_TYPE;
        if (!isField) {
            result = DocComparator.VALUE_TYPE;
        }
        return result;
    }

    private String getStraightAttribute() {
        String result = DocComparator.ASCENDING_VALUE;
        if (!isStraight) {
            result = DocComparator.DESCENDING_VALUE;
        }
        return result;
    }

    /**
     * Makes a deep copy through the copy constructor, including the whole chain.
     */
    @Override
	public Object clone() {
        return new DocComparator(this);
    }
}
