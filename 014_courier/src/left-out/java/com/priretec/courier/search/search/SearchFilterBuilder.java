/*
 * Turns search conditions into a linked filter tree that a document has to pass from end to end.
 * buildFilter drops unused conditions and builds each remaining condition's comparators into a
 * chain with the second composeFilter. The first composeFilter then hangs each chain on the true
 * ends of the chain before it. Comparators of a field whose return type is Org, LocalOrg,
 * ExternalOrg, User or DocState are joined by OR, and all others by AND. The builder is a lazily
 * created singleton that keeps no per-call state.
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
import java.util.List;

public class SearchFilterBuilder
{
  static final IFilter DEFAULT_FILTER = AdmitAllFilter.getInstance();
  private static SearchFilterBuilder instance;

  public static SearchFilterBuilder getInstance()
  {
    if (instance == null) {
      instance = new SearchFilterBuilder();
    }
    return instance;
  }

  private SearchFilterBuilder()
  {
  }

  public IFilter buildFilter(List<SearchCondition> searchConditions)
  {
    // The enabled conditions keep their order, and with none enabled the result is DEFAULT_FILTER.
    List<SearchCondition> enabledSearchConditions = getEnabled(searchConditions);
    IFilter result = composeFilter(enabledSearchConditions);

    return result;
  }

  private List<SearchCondition> getEnabled(List<SearchCondition> searchConditions)
  {
    List<SearchCondition> result = new ArrayList<>(searchConditions.size());
    for (SearchCondition searchCondition : searchConditions) {
      if (searchCondition.isUsed())
        result.add(searchCondition);
    }
    return result;
  }

  /**
   * Each condition's chain is joined to the previous one through the true branch of every filter
   * of the previous chain that has no true child, so every condition must pass.
   */
  private IFilter composeFilter(List<SearchCondition> enabledSearchConditions) {
    IFilter result = DEFAULT_FILTER;
    List<IFilter> currentTails = new ArrayList<>();
    currentTails.add(result);
    for (int i = 0; i < enabledSearchConditions.size(); i++) {
      SearchCondition searchCondition = enabledSearchConditions.get(i);
      IFilter nextFilter = buildFilter(searchCondition);
      // The head of the first chain is the root that is returned; later chains are reached only
      // through the tails of earlier ones.
      if (i == 0) {
        result = nextFilter;
      }
      // nextTail is the last node on the path that follows true children first and false children
      // otherwise. nextTails are the nodes on that path with no true child. In a chain linked by
      // false branches every node is a true end, while in one linked by true branches only the
      // last node is.
      IFilter nextTail = getTail(nextFilter);
      List<IFilter> nextTails = getTrueEnds(nextFilter);
      nextTail.setFalseOperation(BoolOperation.BO_FALSE);

      // conditions are chained with AND; the last one ends in TRUE
      for (IFilter tail : nextTails) {
        // This overwrites the true operation set while the chain was built: AND hands on to the
        // next condition, and BO_TRUE accepts after the last one. With conditions A and B, A's
        // ends get AND and B's get BO_TRUE.
        tail.setTrueOperation((IBoolOperation) (i < enabledSearchConditions.size() - 1 ? 
          AndOperation.getInstance() : BoolOperation.BO_TRUE));
      }

      for (IFilter tail : currentTails) {
        tail.setFilter(true, nextFilter);
      }
      currentTails = nextTails;
    }
    return result;
  }

  IFilter getTail(IFilter filter) {
    IFilter result = filter;

    IFilter childFilter = null;
    do {
      childFilter = getChildFilter(result);
      if (childFilter != null)
        result = childFilter; 
    }while (childFilter != null);
    return result;
  }

  private IFilter getChildFilter(IFilter filter)
  {
    IFilter childFilter = filter.getFilter(true);

    if (childFilter == null)
    {
      childFilter = filter.getFilter(false);
    }
    return childFilter;
  }

  private List<IFilter> getTrueEnds(IFilter filter)
  {
    List<IFilter> result = new ArrayList<>();
    for (IFilter current = filter; current != null; current = getChildFilter(current)) {
      if (current.getFilter(true) == null)
        result.add(current);
    }
    return result;
  }

  public IFilter buildFilter(SearchCondition searchCondition) {
    IBoolOperation booleanOperation = getBooleanOperation(searchCondition.getField());
    List<IComparator> comparators = searchCondition.getComparatorList();
    assert (comparators.size() > 0);
    IFilter result = composeFilter(comparators, booleanOperation);
    return result;
  }

  IBoolOperation getBooleanOperation(SearchField searchField)
  {
    IBoolOperation booleanOperation = (IBoolOperation) AndOperation.getInstance();
    String fieldTypeName = SearchFieldFactory.getInstance().getReturnType(searchField);

    if (("Org".equals(fieldTypeName)) || 
      ("LocalOrg"
      .equals(fieldTypeName)) || 
      ("ExternalOrg"
      .equals(fieldTypeName)) || 
      ("User"
      .equals(fieldTypeName)) || 
      ("DocState"
      .equals(fieldTypeName))) {
      booleanOperation = (IBoolOperation) OrOperation.getInstance();
    }
    return booleanOperation;
  }

  private IFilter composeFilter(List<IComparator> comparators, IBoolOperation booleanOperation) {
    // This is true when the operation's code is 3, and it chooses which branch links one
    // comparator to the next and carries the join operation.
    boolean operationType = getOperationType(booleanOperation);

    IFilter result = DEFAULT_FILTER;
    IFilter currentFilter = result;
    for (int i = 0; i < comparators.size(); i++) {
      IComparator comparator = comparators
        .get(i);
      Filter nextFilter = new Filter(comparator);
      nextFilter.setTrueOperation(BoolOperation.BO_TRUE);
      nextFilter.setFalseOperation(BoolOperation.BO_FALSE);

      if (i == 0) {
        result = nextFilter;
      }

      // Every filter but the last carries the join operation on the linking branch, and the last
      // keeps BO_TRUE and BO_FALSE. With three comparators and operationType true, c1's true
      // branch gets the operation and links to c2, c2 does the same for c3, and c3 ends in BO_TRUE
      // or BO_FALSE.
      if (i < comparators.size() - 1)
      {
        if (operationType)
          nextFilter.setTrueOperation(booleanOperation);
        else
          nextFilter.setFalseOperation(booleanOperation);
      }
      currentFilter.setFilter(operationType, nextFilter);
      currentFilter = nextFilter;
    }
    return result;
  }

  boolean getOperationType(IBoolOperation booleanOperation)
  {
    boolean operationType = false;
    if (booleanOperation.getOpCode() == 3)
    {
      operationType = true;
    }

    return operationType;
  }
}
