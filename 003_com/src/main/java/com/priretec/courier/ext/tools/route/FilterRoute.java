/*
 * Holds the match conditions of one routing filter: message types, folder name, state ids and rule
 * name. It also holds up to six rules for positions in a chain, which are assigned through setters
 * after construction. isFiltered tests a message against the conditions and isFilteredRuleName
 * tests a rule name; an empty condition matches anything.
 */
package com.priretec.courier.ext.tools.route;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;

import java.util.Set;

public class FilterRoute {
  private Set<String> docTypeSet;
  private String folderThis;
  private Set<Integer> stateSet;
  private String ruleName;
  private FilterRule ruleFirst;
  private FilterRule ruleUp;
  private FilterRule ruleDown;
  private FilterRule ruleLast;
  private FilterRule ruleOtherwise;
  private FilterRule ruleWithoutRoute;

  FilterRoute(Set<String> docTypeSet, String folderThis,
							   Set<Integer> stateSet, String ruleName) {
	this.docTypeSet = docTypeSet;
	this.folderThis = folderThis;
	this.stateSet = stateSet;
	this.ruleName = ruleName;
  }

  public Set<String> getDocTypeSet() {
	return docTypeSet;
  }

  public void setDocTypeSet(Set<String> docTypeSet) {
	this.docTypeSet = docTypeSet;
  }

  public String getFolderThis() {
	return folderThis;
  }

  public void setFolderThis(String folderThis) {
	this.folderThis = folderThis;
  }

  public Set<Integer> getStateSet() {
	return stateSet;
  }

  public void setStateSet(Set<Integer> stateSet) {
	this.stateSet = stateSet;
  }

  public String getRuleName() {
	return ruleName;
  }

  public void setRuleName(String ruleName) {
	this.ruleName = ruleName;
  }

  public FilterRule getRuleFirst() {
	return ruleFirst;
  }

  public void setRuleFirst(FilterRule ruleFirst) {
	this.ruleFirst = ruleFirst;
  }

  public FilterRule getRuleUp() {
	return ruleUp;
  }

  public void setRuleUp(FilterRule ruleUp) {
	this.ruleUp = ruleUp;
  }

  public FilterRule getRuleDown() {
	return ruleDown;
  }

  public void setRuleDown(FilterRule ruleDown) {
	this.ruleDown = ruleDown;
  }

  public FilterRule getRuleLast() {
	return ruleLast;
  }

  public void setRuleLast(FilterRule ruleLast) {
	this.ruleLast = ruleLast;
  }

  public FilterRule getRuleOtherwise() {
	return ruleOtherwise;
  }

  public void setRuleOtherwise(FilterRule ruleOtherwise) {
	this.ruleOtherwise = ruleOtherwise;
  }

  public FilterRule getRuleWithoutRoute() {
	return ruleWithoutRoute;
  }

  public void setRuleWithoutRoute(FilterRule ruleWithoutRoute) {
	this.ruleWithoutRoute = ruleWithoutRoute;
  }

  /**
   * Checks run in order (type, folder, state) and stop at the first failure, so the folder and
   * state are not read for a message of another type.
   */
  boolean isFiltered(Doc doc) throws Exception {
	boolean result = isFilteredDocType(doc.getType().getSystemName());
	if (result) {
	  result = isFilteredFolder(doc.getOrgOwned(), doc.getFolder());
	}
	if (result) {
	  result = isFilteredState(doc.getState().getDBID());
	}
	return result;
  }

  /**
   * Matches when either name is null or empty, or when both are equal; a filter named "a" accepts
   * "a" and "", but not "b".
   */
  boolean isFilteredRuleName(String aRuleName) {
	return (ruleName == null)
		|| (ruleName.length() == 0 || (aRuleName == null) ||
			(aRuleName.length() == 0) || (ruleName.equals(aRuleName)));
  }

  /**
   * A null or empty incoming type passes, and so does an empty set; otherwise the set must contain
   * the type, so {A, B} accepts B but not C.
   */
  private boolean isFilteredDocType(String docType) {
	return (docType == null)
		|| docType.length() == 0
		|| docTypeSet.isEmpty() || docTypeSet.contains(docType);
  }

  private boolean isFilteredFolder(LocalOrg ownLo, Folder folder) {
	boolean result = true;
	// The folder name is resolved under the root folder of the message's owning organisation; if
	// it resolves to nothing, the message is rejected.
	if ( folderThis != null && folderThis.length() != 0 ) {
	  Folder fold = ownLo.getRootFolder().getSubFolder(folderThis);
	  result = ( fold != null && folder.equals( fold ) );
	}
	return result;
  }

  private boolean isFilteredState(int stateDBID) {
	// Compares the state's database id; a null or empty set accepts every state.
	return (stateSet == null) || stateSet.isEmpty()
		|| stateSet.contains(new Integer(stateDBID));
  }

}
