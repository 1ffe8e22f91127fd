/*
 * Leaf node of a Swing tree that holds one simple comparison: an operator type and two column
 * beans. It can be built from an existing AbstractSimpleOperator, or from the three values
 * directly. getIValidateFunction turns the node back into a new operator, and toString gives the
 * label the tree shows. The node never has children, and its parent is set by the caller through
 * setParent.
 */
package com.priretec.dictionary.view.upgrade.dispatch;

import com.priretec.dictionary.model.dispatch.validate.AbstractSimpleOperator;
import com.priretec.dictionary.model.dispatch.validate.IValidateFunction;
import com.priretec.dictionary.model.dispatch.validate.TableRecordValuesProvider;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Blatt des Operatorbaums: ein einfacher Operator ("=" oder "<>") mit zwei Spalten.
 */
class SimpleTreeNode implements ExtendedTreeNode {

	// Referenz auf dem Eltern des Knotens.
	private CompositeTreeNode parent;

	// Typ des Operators (EqualOperator.SIGN oder UnEqualOperator.SIGN).
	private String operatorType;

	private TableColumnViewBean firstBean;

	private TableColumnViewBean secondBean;

	SimpleTreeNode(AbstractSimpleOperator simpleOperator) {
		// The casts throw ClassCastException if either provider is not a
		// TableRecordValuesProvider; only the providers' column beans are kept, not the providers
		// themselves.
		this(simpleOperator.getType(),
				((TableRecordValuesProvider) simpleOperator.getFirstProvider()).getColumnViewBean(),
				((TableRecordValuesProvider) simpleOperator.getSecondProvider()).getColumnViewBean());
	}

	SimpleTreeNode(String operatorType, TableColumnViewBean firstBean, TableColumnViewBean secondBean) {
		this.operatorType = operatorType;
		this.firstBean = firstBean;
		this.secondBean = secondBean;
	}

	public String getOperatorType() {
		return operatorType;
	}

	public void setOperatorType(String operatorType) {
		this.operatorType = operatorType;
	}

	public TableColumnViewBean getFirstBean() {
		return firstBean;
	}

	public void setFirstBean(TableColumnViewBean firstBean) {
		this.firstBean = firstBean;
	}

	public TableColumnViewBean getSecondBean() {
		return secondBean;
	}

	public void setSecondBean(TableColumnViewBean secondBean) {
		this.secondBean = secondBean;
	}

	public IValidateFunction getIValidateFunction() {
		// Builds new providers and a new operator from the current fields on each call, so values
		// changed through the setters show up in the next result.
		return AbstractSimpleOperator.create(operatorType,
				new TableRecordValuesProvider(firstBean),
				new TableRecordValuesProvider(secondBean));
	}

	public void setParent(CompositeTreeNode parent) {
		this.parent = parent;
	}

	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	public int getChildCount() {
		return 0;
	}

	public TreeNode getParent() {
		return parent;
	}

	/**
	 * A leaf contains no node, so every lookup reports -1.
	 */
	public int getIndex(TreeNode node) {
		return -1;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public boolean isLeaf() {
		return true;
	}

	public Enumeration children() {
		return Collections.emptyEnumeration();
	}

	// Fuer die Darstellung in einen Swing-Baum.
	public String toString() {
		// For example, beans shown as A and B with operator "=" give the label "A = B".
		return firstBean + " " + operatorType + " " + secondBean;
	}
}
