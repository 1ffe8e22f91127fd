/*
 * Turns a list of search conditions into one chain of linked filters. Conditions not marked as
 * used are dropped first, and with none left the default filter is returned. Each remaining
 * condition becomes a sub-chain with one filter per comparator, joined by AND or OR depending on
 * the field's type. composeFilter then hangs each sub-chain off the open true ends of the previous
 * one, and getTail and getTrueEnds walk a built chain to find those attachment points.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.AdmitAllFilter;
import com.priretec.courier.filter.AndOperation;
import com.priretec.courier.filter.BoolOperation;
import com.priretec.courier.filter.Filter;
import com.priretec.courier.filter.IBoolOperation;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.filter.IFilter;
import com.priretec.courier.filter.OrOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchFilterBuilder {

	/**
	 * Returned when there are no enabled conditions, and as the placeholder start while chains are
	 * composed.
	 */
	static final IFilter DEFAULT_FILTER = AdmitAllFilter.getInstance();

	private static SearchFilterBuilder instance;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static SearchFilterBuilder getInstance() {
		if (instance == null) instance = new SearchFilterBuilder();
		return instance;
	}

	private SearchFilterBuilder() {

	}

	public IFilter buildFilter(List searchConditions) {
		List enabledSearchConditions = getEnabled(searchConditions);
		return composeFilter(enabledSearchConditions);
	}

	private List getEnabled(List searchConditions) {
		List result = new ArrayList();
		Iterator iterator = searchConditions.iterator();
		while (iterator.hasNext()) {
			SearchCondition searchCondition = (SearchCondition) iterator.next();
			if (searchCondition.isUsed()) {
				result.add(searchCondition);
			}
		}
		return result;
	}

	/**
	 * Each condition's sub-chain is linked through the true branch of every filter in the previous
	 * sub-chain that has no true child. Every tail's false branch ends with a fixed false result.
	 * Only the last sub-chain's open true branches end with a fixed true, so a record must pass
	 * every condition to reach it.
	 */
	private IFilter composeFilter(List enabledSearchConditions) {

		IFilter result = DEFAULT_FILTER;
		// Filters whose true branch the next sub-chain attaches to; it starts with the default
		// filter, then holds the previous condition's true ends.
		List currentTails = new ArrayList();
		currentTails.add(result);
		for (int i = 0; i < enabledSearchConditions.size(); i++) {
			SearchCondition searchCondition = (SearchCondition) enabledSearchConditions.get(i);
			IFilter nextFilter = buildFilter(searchCondition);
			IFilter nextTail = getTail(nextFilter);
			// For example, an OR sub-chain A, B, C linked through false branches has no true
			// children, so all three are true ends and C is the tail. An AND sub-chain linked
			// through true branches has only C as a true end.
			List nextTails = getTrueEnds(nextFilter);
			nextTail.setOperation(false, new BoolOperation(false));
			if (i == 0) result = nextFilter;
			IBoolOperation trueBoolOperation;
			// With three conditions, the first two sub-chains give their true ends the shared AND
			// operation, and only the third gives them a fixed true.
			if (i < enabledSearchConditions.size() - 1) {
				trueBoolOperation = AndOperation.getInstance();
			} else {
				trueBoolOperation = new BoolOperation(true);
			}
			for (int j = 0; j < nextTails.size(); j++) ((IFilter) nextTails.get(j)).setOperation(true, trueBoolOperation);
			// The previous condition's true ends now lead into this sub-chain's first filter.
			for (int j = 0; j < currentTails.size(); j++) ((IFilter) currentTails.get(j)).setFilter(true, nextFilter);
			currentTails = nextTails;
		}
		return result;
	}

	/**
	 * Follows the true child when there is one, otherwise the false child, until a filter has
	 * neither; assumes the chain has no cycles.
	 */
	IFilter getTail(IFilter filter) {
		IFilter result = filter;
		IFilter childFilter = null;
		do {
			childFilter = getChildFilter(result);
			if (childFilter != null) {
				result = childFilter;
			}
		} while (childFilter != null);
		return result;
	}

	private IFilter getChildFilter(IFilter filter) {
		IFilter childFilter = filter.getFilter(true);
		if (childFilter == null) childFilter = filter.getFilter(false);
		return childFilter;
	}

	/**
	 * Walks the same path as getTail and keeps every filter that has no true child, in path order.
	 */
	private List getTrueEnds(IFilter filter) {
		List result = new ArrayList();
		IFilter current = filter;
		while (current != null) {
			if (current.getFilter(true) == null) result.add(current);
			current = getChildFilter(current);
		}
		return result;
	}

	public IFilter buildFilter(SearchCondition searchCondition) {
		IBoolOperation booleanOperation = getBooleanOperation(searchCondition.getField());
		List comparators = searchCondition.getComparatorList();
		// With assertions disabled, an empty list gets through and the default filter is returned.
		assert comparators.size() > 0;
		return composeFilter(comparators, booleanOperation);
	}

	IBoolOperation getBooleanOperation(SearchField searchField)
	{
		IBoolOperation booleanOperation = (IBoolOperation) AndOperation.getInstance();
		// Organization, user and state types combine their comparators with OR; any other type
		// name, including an unknown one, uses AND.
		String fieldTypeName = SearchFieldFactory.getInstance().getReturnType(searchField);

		if (("Org".equals(fieldTypeName)) ||
			("LocalOrg".equals(fieldTypeName)) ||
			("ExternalOrg".equals(fieldTypeName)) ||
			("User".equals(fieldTypeName)) ||
			("DocState".equals(fieldTypeName))) {
			booleanOperation = (IBoolOperation) OrOperation.getInstance();
		}
		return booleanOperation;
	}

	/**
	 * Each comparator's filter gets a fixed true and a fixed false result. Every filter but the
	 * last instead gives the join operation to the branch matching it and links the next filter
	 * there. For AND, A's true branch leads to B and a failing A ends false; for OR, A's false
	 * branch leads to B and a passing A ends true.
	 */
	private IFilter composeFilter(List comparators, IBoolOperation booleanOperation) {

		boolean operationType = getOperationType(booleanOperation);
		IFilter result = DEFAULT_FILTER;
		IFilter currentFilter = result;
		for (int i = 0; i < comparators.size(); i++) {
			IComparator comparator = (IComparator) comparators.get(i);
			Filter nextFilter = new Filter(comparator);
			nextFilter.setOperation(true, new BoolOperation(true));
			nextFilter.setOperation(false, new BoolOperation(false));
			if (i == 0) result = nextFilter;
			if (i < comparators.size() - 1) {
				// The last filter keeps both fixed results, which ends the sub-chain.
				nextFilter.setOperation(operationType, booleanOperation);
			}
			currentFilter.setFilter(operationType, nextFilter);
			currentFilter = nextFilter;
		}
		return result;
	}

	private IFilter createChildFilter(IFilter parentFilter, boolean filterBranch, IComparator comparator) {
		Filter result = new Filter(comparator);
		parentFilter.setFilter(filterBranch, result);
		return result;
	}

	// The AND opcode selects the true branch
	boolean getOperationType(IBoolOperation booleanOperation) {
		boolean operationType = false;
		if (booleanOperation.getOpCode() == IBoolOperation.AND)
			operationType = true;
		return operationType;
	}

	static Class searchFilterBuilderClass;

	// Loads a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError
	static Class loadClass(String className) {
      try {
    	  return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }
}
