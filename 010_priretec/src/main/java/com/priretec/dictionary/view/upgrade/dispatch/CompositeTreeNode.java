package com.priretec.dictionary.view.upgrade.dispatch;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.dispatch.validate.AbstractCompositeOperator;
import com.priretec.dictionary.model.dispatch.validate.AbstractSimpleOperator;
import com.priretec.dictionary.model.dispatch.validate.IValidateFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.TreeNode;

/**
 * <p>
 * Diese Klasse bildet den Kompositeknoten(<code>AbstractCompositeFunction</code>) 
 * aus dem Compositen-Muster. Sie verwendet die sprachabhaengige Bezeichnungen "UND" und "ODER" um denn
 * Typ des korrespondierenden <code>AbstractCompositOperator</code>es zu bestimmen. Die Bezeichnungen sind
 * in "CompositeTreeNode" gebracht.
 * </p>
 * 
 */
class CompositeTreeNode implements ExtendedTreeNode {
	
	// Sprachabhaengige Namen fuer die Abstrakten Composite-Operatoren
	public static final String OR_STRING =  Messages.getString("CompositeTreeNode.orString");//$NON-NLS-1$
	/**
	 * Both labels are read once, when the class loads. The node type must equal one of these
	 * strings exactly, since getIValidateFunction tells OR from AND by equals.
	 */
	public static final String AND_STRING = Messages.getString("CompositeTreeNode.andString");//$NON-NLS-1$
	
	// Liste von den Kindknoten eines CompositeTreeNodes.
	private final ArrayList children = new ArrayList(); 
	
	// Referenz auf dem Eltern des Knotens.
	private CompositeTreeNode parent;
	
	// Typ des Knotens ("UND" oder "ODER").
	private String operatorType;
	
	/**
	 * Konstruktor, der allein einer Instanz von <code>AbstractCompositeOperator</code> erwartet. Alle 
	 * <code>SimpleOperator</code>en unterhalb des Operators 
	 * werden in "Blaetter"(<code>SimpleTreeNode</code>) der Baumstruktur umgewandelt, 
	 * w. <code>CompositeOperator</code>en in entsprechende <code>CompositeTreeNode</code>en.
	 * 
	 * @param compositeOperator Wurzel des Baumes.
	 */
	CompositeTreeNode(AbstractCompositeOperator compositeOperator) {
		
		// A model type of 1 maps to OR. Any other value maps to AND.
		this.setType(compositeOperator.getType());
		
		// Alle Kind-Knoten werden aus dem Composite-Operator genommen.
		final Collection modelChildren = compositeOperator.getChildValidateFunctions();
		
		// This recurses through the whole operator tree, in model order. Each child gets this node
		// as parent, so getParent works for the JTree.
		for (Iterator iterator = modelChildren.iterator(); iterator.hasNext();) {
			final IValidateFunction validateFunction = (IValidateFunction) iterator.next();
			
			// Einfache IValidateFunction-Knoten(Operatoren) werden in Blaetter umgewandelt(SimpleTreeNode),
			// w. <code>CompositeTreeNode</code>en rekursiv erzeugt.
			if (validateFunction.isSimple()) {
				final SimpleTreeNode simpleChild = new SimpleTreeNode(
						(AbstractSimpleOperator)validateFunction);
				children.add(simpleChild);
				simpleChild.setParent(this);
			} else {
				final CompositeTreeNode compositeChild = new CompositeTreeNode((AbstractCompositeOperator) validateFunction);
				children.add(compositeChild);
				compositeChild.setParent(this);
			}
		}
	}
	/**
	 * Konstruktor ohne Kindknoten. Er setzt allein den Typ des Knotens "ODER" oder "UND". 
	 * 
	 * @param operatorType Typ des Knotens.
	 */
	public CompositeTreeNode(String operatorType) {
		// The string is stored unchecked. Anything other than OR_STRING later builds an AND
		// operator.
		this.operatorType = operatorType;
	}
	
	// Typ 1 ist "ODER", jeder andere Typ "UND".
	public void setType(int operatorType) {
		switch (operatorType) {
		case AbstractCompositeOperator.OR_TYPE:
			this.operatorType = OR_STRING;
			break;
		default:
			this.operatorType = AND_STRING;
			break;
		}
	}
	public void setType(String operatorType) {
		this.operatorType = operatorType;
	}
	
	public String getType() {
		return operatorType;
	}
	
	public void setParent(CompositeTreeNode parent) {
		this.parent = parent;
	}
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getChildCount()
	 */
	public int getChildCount() {
		return children.size();
	}
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getAllowsChildren()
	 */
	public boolean getAllowsChildren() {
		return true;
	}
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#isLeaf()
	 */
	public boolean isLeaf() {
		// This is always false, even with no children. An empty composite still counts as a
		// composite, so the panel adds into it and edits it with the composite dialog.
		return false;
	}
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#children()
	 */
	public Enumeration children() {
		// The enumeration runs over the live list, so it must not be used while children are added
		// or removed.
		return Collections.enumeration(children);
	}
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getParent()
	 */
	public TreeNode getParent() {
		return parent;
	}
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getChildAt(int)
	 */
	public TreeNode getChildAt(int childIndex) {
		// An index outside 0..getChildCount()-1 throws an IndexOutOfBoundsException.
		return (TreeNode) children.get(childIndex);
	}
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
	 */
	public int getIndex(TreeNode node) {
		// Returns -1 if the node is not a direct child.
		return children.indexOf(node);
	}
	
	// Fuer die Darstellung in einen Swing-Baum.
	public String toString() {
		return operatorType;
	}
	
	public void removeChild(TreeNode lastPathComponent) {
		// This removes the first element equal to the argument. The removed node keeps its parent
		// reference.
		children.remove(lastPathComponent);
	}
	
	public void addChild(TreeNode treeNode) {
		children.add(treeNode);
		// The node must be an ExtendedTreeNode, or the cast throws. The node is appended at the
		// end of the list.
		final ExtendedTreeNode functionBuilder = (ExtendedTreeNode)treeNode;
		functionBuilder.setParent(this);
	}
	
	public IValidateFunction getIValidateFunction() {
		// Every call builds a new operator tree from the current nodes. Children are converted
		// recursively and added in display order.
		final AbstractCompositeOperator result = createCompositeOperator();
		
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			final ExtendedTreeNode functionBuilder = (ExtendedTreeNode) iterator.next();
			final IValidateFunction child = functionBuilder.getIValidateFunction();
			result.addValidateFunction(child);
		}
		
		return result;
	}
	
	private AbstractCompositeOperator createCompositeOperator() {
		final AbstractCompositeOperator result;
		// Only an exact OR_STRING gives OR. The assertion is checked only when assertions are
		// enabled; without them, any other string silently gives AND.
		if (operatorType.equals(OR_STRING)) {
			result = AbstractCompositeOperator.createORCompositeOperator();
		} else {
			assert operatorType.equals(AND_STRING);
			result = AbstractCompositeOperator.createANDCompositeOperator();
		}
		return result;
	}
}
