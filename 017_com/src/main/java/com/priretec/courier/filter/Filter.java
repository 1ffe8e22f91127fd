package com.priretec.courier.filter;

import com.priretec.courier.doc.Doc;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Filter node: the comparator's result selects which operation and which sub-filter apply to a
 * document.
 */
public class Filter extends AbstractFilter {

	/**
	 * Both branches start as AdmitAllFilter, so a new filter never holds a null sub-filter.
	 */
	protected Filter() {
		super();
		this.setTrueFilter(AdmitAllFilter.INSTANCE);
		this.setFalseFilter(AdmitAllFilter.INSTANCE);
	}

	protected Filter(Filter prototype) {
		super(prototype);
	}

	public Filter(File file) throws Exception {
		super(file);
	}
	
	public Filter(IComparator comparator) {
		super(comparator);
	}

	/**
	 * Null is replaced by AdmitAllFilter. deleteFilter, by contrast, stores null.
	 */
	public void setFilter(boolean filterType, IFilter filterToSet) {
		if (filterToSet == null) {
			filterToSet = AdmitAllFilter.INSTANCE;
		}
		super.setFilter(filterType, filterToSet);
	}
	
	public void deleteFilter(boolean filterType) {
		super.setFilter(filterType, null);
	}

	/**
	 * Check doc for admit
	 *
	 * @param     doc     document to check
	 * @return     true if document doc should be admitted
	 * @exception     ENotCompare if the document cannot be compared
	 */
	public boolean isShow(Doc doc) throws ENotCompare {
		// A match selects the true branch's operation and filter; otherwise the false branch's are
		// used.
		boolean comparatorResult = this.getComparator().compareWith(doc);
		IBoolOperation operation = this.getOperation(comparatorResult);
		IFilter filter = this.getFilter(comparatorResult);
		return operation.get(comparatorResult, filter, doc);
	}

	/**
	 * Check all documents of docList for admit
	 *
	 * @param     docList   documents
	 * @return    list of documents after filtering
	 * @exception     ENotCompare if a document cannot be compared
	 */
	public List getShow(List docList) throws ENotCompare {
		// Keeps input order. The first ENotCompare aborts the whole call, and no partial list is
		// returned.
		List result = new ArrayList();
		Iterator i = docList.iterator();
		while (i.hasNext()) {
			Doc nextDocument = (Doc) i.next();
			if (this.isShow(nextDocument)) {
				result.add(nextDocument);
			}
		}
		return result;
	}

	/**
	 * Loads only the first <filter> descendant at any depth. Returns null when there is none.
	 */
	protected AbstractFilter createNewFilter(Element xElement) throws Exception {
		Filter result = null;
		NodeList nodeList = xElement.getElementsByTagName("filter");
		if (nodeList.getLength() > 0) {
			result = this.newInstance();
			result.loadObject((Element) nodeList.item(0));
		}
		return result;
	}

	/**
	 * Hook that lets subclasses produce their own type for nested filters.
	 */
	Filter newInstance() {
		return new Filter();
	}

	
	public Object clone() {
		return new Filter(this);
	}

}
