/*
 * Search screen with one string condition: the folder tree is on the left and a
 * StringConditionPanel on the right. The condition panel's first comparator supplies the search
 * text and condition code. These become a SimpleSearchSelectCondition added to the folder
 * criteria, and also a SimpleSearchDocFilter. Changes to the condition or to the tree selection
 * enable the search action only when a condition exists and a folder is current.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.search.ISearchActionAccess;
import com.priretec.courier.search.WrongSearchValueException;
import com.priretec.courier.search.search.view.StringConditionPanel;
import com.priretec.courier.search.tools.ISearchDocFilter;
import com.priretec.courier.search.tools.SimpleSearchDocFilter;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;

import java.util.List;

import ru.priretec.clf.Log;

public class SimpleSearchPanel extends SearchPanel
  implements ConditionSelectionListener
{
  private static final long serialVersionUID = -9083025701746377477L;
  /**
   * '%' and '_' are SQL LIKE wildcards, and for INCLUDE conditions the text is bound into a LIKE
   * pattern.
   */
  private static char[] NOT_VALID_SYMBOLS_LIST = { '[', '%', '_' };

  private StringConditionPanel condPanel;

  public SimpleSearchPanel(ISearchActionAccess acc, MenuComponentsHolder menuComponentsHolder, List<LocalOrg> orgs, String groupingMenuManagerId)
  {
    super(acc, menuComponentsHolder, orgs, groupingMenuManagerId);
  }

  protected void initComponents()
  {
    this.condPanel = new StringConditionPanel(true);
    this.condPanel.addConditionSelectionListener(this);

    setLeftComponent(this.folderPanel);
    setRightComponent(this.condPanel.getPanel());
  }

  public DocSelectCriteria getDocSelectCriteria() throws Exception {
    String strValue = getSearchString();
    // This throws before any criteria are built. An empty string passes and then adds no SQL.
    checkForValidSymbols(strValue);
    SimpleSearchSelectCondition condition = new SimpleSearchSelectCondition(
      strValue, getSearchCondition());
    DocSelectCriteria criteria = super.getDocSelectCriteria();
    criteria.addSelectCondition(condition);
    return criteria;
  }

  private String checkForValidSymbols(String strValue)
    throws WrongSearchValueException
  {
    // Symbols are checked in list order, not string order, so for "a_%" the error names '%'.
    for (int i = 0; i < NOT_VALID_SYMBOLS_LIST.length; i++) {
      if (strValue.indexOf(NOT_VALID_SYMBOLS_LIST[i]) != -1) {
        throw new WrongSearchValueException(
          "Недопустимый символ: " + NOT_VALID_SYMBOLS_LIST[i]);
      }
    }
    return strValue;
  }

  private String getSearchString() {
    String result = "";
    IComparator comparator = getComparator();
    if (comparator != null) {
      result = (String)comparator.getSource();
    }
    return result;
  }

  private int getSearchCondition()
  {
    IComparator comparator = getComparator();
    int result = 0;

    if (comparator != null) {
      result = comparator.getCondition();
    }
    return result;
  }

  public ISearchDocFilter getExactFilter()
  {
    return new SimpleSearchDocFilter(getSearchString(), 
      getSearchCondition());
  }

  public ActionList getActionList()
  {
    ActionList result = super.getActionList();

    // This method only ever enables the action; disabling happens in conditionChanged.
    if (getSearchString().length() != 0) {
      this.searchAction.setEnabled(true);
    }
    return result;
  }

  public void conditionChanged(boolean value)
  {
    this.searchAction.setEnabled((value) && 
      (this.folderPanel
      .getCurrentFolder() != null));
  }

  public void treeSelectionChanged()
  {
    conditionChanged(getComparator() != null);
  }

  private IComparator getComparator() {
    IComparator result = null;

    // An invalid panel yields null, which makes getSearchString return "" and getSearchCondition
    // return 0.
    if (this.condPanel.isConditionValid()) {
      try {
        SearchFieldFactory fieldFactory = SearchFieldFactory.getInstance();
        SearchCondition condition = this.condPanel.getCondition();
        IComparator emptyComparator = 
          fieldFactory
          .getEmptyComparator(condition.getField());
        // The panel writes into a fresh empty comparator for the condition's field before the
        // first comparator in the condition's list is taken. EBadCondition is logged as a warning
        // and yields null.
        this.condPanel.save(emptyComparator);
        List<IComparator> comparators = condition.getComparatorList();
        if (!(comparators.isEmpty()))
          result = comparators.get(0);
      }
      catch (EBadCondition ex) {
        Log.getLogger(getClass()).warning(ex.getMessage());
      }
    }
    return result;
  }
}
