package com.priretec.dictionary.view.upgrade.dispatch;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.dispatch.DispatchDefinition;
import com.priretec.dictionary.model.dispatch.validate.AbstractCompositeOperator;
import com.priretec.dictionary.model.dispatch.validate.EqualOperator;
import com.priretec.dictionary.model.dispatch.validate.IValidateFunction;
import com.priretec.dictionary.model.dispatch.validate.UnEqualOperator;
import com.priretec.ui.OKCancelDlg;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * <p>
 * Diese Klasse bildet ein Panel, das zum Konfigurieren der Upgrade-Bedingungen 
 * dient.
 * </p>
 * 
 */
public class DispatchConditionPanel extends AlterableJPanel implements IButtonActionsListener {
	
	// Der aktuell ausgewaehlte Knoten des Baumes.
	private TreePath selectedPath;
	
	// Baumkomponente.
	private ValidateFunctionTreePanel validateFunctionTreePanel; 
	
	// Knoepfe, um die Parameter(einfach ODER komplex) fuer den Baum zu konfigurieren.
	private ValidateFunctionButtonPanel buttonPanel;
	
	// Referenz auf dem Eltern des Panels.
	private Dialog parentDialog;
	
	/** 
	 * Erzeugt das Panel mit den Knoten der Bedingung aus der <code>DispatchDefinition</code>.
	 * 
	 * @param dispatchDefinition
	 * @param firstPossibleValues
	 * @param secondPossibleValues
	 * @return
	 */
	public static DispatchConditionPanel create(Dialog parent, DispatchDefinition dispatchDefinition, TableColumnViewBean[] firstPossibleValues,TableColumnViewBean[] secondPossibleValues) {
		 
		// A definition without a condition gets the default AND root.
		final IValidateFunction validateFunction = dispatchDefinition.getIValidateFunction();
		final DispatchConditionPanel result;
		
		if (validateFunction == null) {
			result = new DispatchConditionPanel(parent,
					firstPossibleValues, secondPossibleValues);
		} else {
			// The stored root must be a composite operator, otherwise the cast throws a
			// ClassCastException.
			assert validateFunction instanceof AbstractCompositeOperator;
			final AbstractCompositeOperator root = (AbstractCompositeOperator) validateFunction;
			result = new DispatchConditionPanel(parent, root, firstPossibleValues, secondPossibleValues);
		}
		return result;
	}
	
	private final String DIALOG_TITLE = Messages.getString("DispatchConditionPanel.title");	//$NON-NLS-1$
	
	// Den Standardroot-operator des Baumes.
	private static final AbstractCompositeOperator DEFAULT_ROOT_OPERATOR = 
		AbstractCompositeOperator.createANDCompositeOperator();
	
	// Dialog, um einen neue Knoten (AND oder OR Typ) einzufuegen.
	private CompositeOperatorDialog compositeDialog;
	
	/**
	 * Konstruiert ein <code>DispatchConditioPanel</code> mit den <code>AND</code>-Operator als Root
	 * des Baumes. 
	 * 
	 * @param parent Referenz auf dem Parent des Dialogs.
	 * @param firstPossibleValues Die erste moegliche Werte.
	 * @param secondPossibleValues Die zweite moegliche Werte.
	 */
	public DispatchConditionPanel(Dialog parent, TableColumnViewBean[] firstPossibleValues,TableColumnViewBean[] secondPossibleValues) {
		// DEFAULT_ROOT_OPERATOR is one static instance, so every panel built without a root, and
		// every call to setSecondPossibleValues, uses the same object.
		this(parent, DEFAULT_ROOT_OPERATOR, firstPossibleValues, secondPossibleValues);
	}
	
	/** 
	 * Konstruktor mit allen formalen Parameter.
	 * 	
	 * @param parent Referenz auf den Eltern des Panels.
	 * @param rootOperator Root des Baumes.
	 * @param firstPossibleValues Die erste moegliche Werte.
	 * @param secondPossibleValues Die zweite moegliche Werte.
	 */
	public DispatchConditionPanel(Dialog parent, AbstractCompositeOperator rootOperator, TableColumnViewBean[] firstPossibleValues, TableColumnViewBean[] secondPossibleValues) {
		
		// compositeDialog is built once and reused. AND is passed first, so it is preselected. Its
		// action commands are the CompositeTreeNode labels, which setType and
		// createCompositeOperator compare against.
		this.parentDialog = parent;
		
		// Composite-Dialog wird mit der Default-Knoten-Namen konstruiert.
		compositeDialog = new CompositeOperatorDialog(parentDialog, DIALOG_TITLE, CompositeTreeNode.AND_STRING, CompositeTreeNode.OR_STRING, "com.priretec.dictionary.view.upgrade.dispatch.CompositeOperatorDialog", null);
		
		// Der Buttonpanel wird mit diesem Panel als IButtonActionsListener erzeugt.
		buttonPanel = new ValidateFunctionButtonPanel(this);
		
		// ValidateFunctionTreePanel wird erzeugt, in dem entsprechender Listener implementiert ist.
		validateFunctionTreePanel = new ValidateFunctionTreePanel(rootOperator, new ITreeSelectionListener() {
			public void treeSelectionChanged(TreePath selectedPath) {
				
				// The path must be stored before refreshButtonStates runs, because that method
				// reads selectedPath.
				DispatchConditionPanel.this.selectedPath = selectedPath;
				DispatchConditionPanel.this.refreshButtonStates();
			}

			public void editCurrentlySelectedNode() {
				// Edit Action verfuegbar lassen, in dem es ein Pfad existiert.
				if (DispatchConditionPanel.this.getSelectedNode() != null) {
					DispatchConditionPanel.this.editActionPerformed();
				}
			}
		});
		
		// Moegliche Werte werden uebergeben.
		validateFunctionTreePanel.setFirstPossibleValues(firstPossibleValues);
		validateFunctionTreePanel.setSecondPossibleValues(secondPossibleValues);
		
		
		this.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
		this.setLayout(new GridBagLayout());
		
		this.add(validateFunctionTreePanel, 
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 6),
				1, 1));
		this.add(buttonPanel, 
				new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				new Insets(0, 0, 0, 0),
				1, 1));
	}
	
	/** 
	 * Verantwortlich zum editieren von Operatoren.
	 * 	
	 * @see com.priretec.dictionary.view.upgrade.dispatch.IButtonActionsListener#editActionPerformed()
	 */
	public void editActionPerformed() {
		// CompositeTreeNode always reports non-leaf, so a non-leaf node goes to the composite
		// editor. A leaf is cast to SimpleTreeNode.
		if (!getSelectedNode().isLeaf()) {
			editCompositeTreeNode();
		} else {
			editSimpleTreeNode();
		}
	}
	
	private void editSimpleTreeNode() {
		// Auswahl des zu editierende Knotens.
		final SimpleTreeNode simpleTreeNode = (SimpleTreeNode) getSelectedNode();
			
		// Erzeugen der Dialogs mit entsprechender Operatortypeintrag.
		final SimpleOperatorDialog dialog = createSimpleOperatorDialog();
		// The stored operator type must equal EqualOperator.SIGN or UnEqualOperator.SIGN, the
		// dialog's labels, or selectTrigger throws.
		dialog.selectTrigger(simpleTreeNode.getOperatorType());
		dialog.selectFirstValue(simpleTreeNode.getFirstBean());
		dialog.selectSecondValue(simpleTreeNode.getSecondBean());
		dialog.setVisible(true);
		
		/**
		 * Nach dem der Dialog mit ReturnStatus 1 geschlossen ist,
		 * wird das Knoteninhalt gemaess den neuen Auswaehlen des Benutzers neuformatiert.
		 * Der TreeNode wird gespeichert und neu im Baum geladen.
		 */
		if (dialog.getReturnStatus() == OKCancelDlg.RET_OK) {
			final String selectedType = dialog.getSelectedType();
			simpleTreeNode.setOperatorType(selectedType);
			simpleTreeNode.setFirstBean(dialog.getFirstSelectedBean());
			simpleTreeNode.setSecondBean(dialog.getSecondSelectedBean());
			
			// After the reload, the same path is selected again, so the edited node stays selected
			// and the button states are refreshed.
			validateFunctionTreePanel.reloadTreeNode(simpleTreeNode);			
			validateFunctionTreePanel.setSelectionPath(selectedPath);
		}
	}
	
	private SimpleOperatorDialog createSimpleOperatorDialog() {
		// A new dialog is built on every call, so its combo boxes reflect the current possible
		// values of the tree panel.
		return new SimpleOperatorDialog(parentDialog, DIALOG_TITLE, EqualOperator.SIGN, UnEqualOperator.SIGN, validateFunctionTreePanel.getFirstPossibleValues(), validateFunctionTreePanel.getSecondPossibleValues(), "com.priretec.dictionary.view.upgrade.dispatch.SimpleOperatorDialog.1", null);
	}	
	
	private void editCompositeTreeNode() {
		// Auswahl der editierende Knoten.
		final CompositeTreeNode compositeTreeNode = (CompositeTreeNode) getSelectedNode();
				
		// Editieren des Knotentyps ("oder","und").
		// Veraenderte Daten werden gespeichert und neu geladen.
		compositeDialog.selectTrigger(compositeTreeNode.getType());	
		// The reused dialog would otherwise still show the last choice. The preselection above
		// sets it to this node's current type first.
		compositeDialog.setVisible(true);
		if (compositeDialog.getReturnStatus() == OKCancelDlg.RET_OK) {
			final String selectedId = compositeDialog.getSelectedType();
			compositeTreeNode.setType(selectedId);
			
			validateFunctionTreePanel.reloadTreeNode(compositeTreeNode);
			validateFunctionTreePanel.setSelectionPath(selectedPath);
		}
	}
	
	// Liefert den Knoten, der durch den Pfad von <code>selectedPath</code> angegeben wird.
	private TreeNode getSelectedNode() {
		// Requires a selection; with selectedPath null this throws a NullPointerException.
		return (TreeNode) selectedPath.getLastPathComponent();
	}
	
	/** 
	 * Loescht den Knoteninhalt, w. <code>selectedPath</code>
	 */
	public void deleteActionPerformed() {
		// Der Eltern des zu loeschenden Knotens (im Form Path).
		final TreePath parentPath = selectedPath.getParentPath();
		
		// Der Eltern des zu loeschenden Knotens (in der Treenodeform)
		final CompositeTreeNode parent = (CompositeTreeNode) parentPath.getLastPathComponent();
		
		// Der zu loeschender Knoten, sowie seine Position in der Liste der Kindknoten.
		final TreeNode nodeToDelete = getSelectedNode();
		// The index is taken before removal, because afterwards the node is no longer found and
		// getIndex would return -1.
		final int deletedNodeIndex = parent.getIndex(nodeToDelete);
		
		parent.removeChild(nodeToDelete);
		
		validateFunctionTreePanel.reloadTreeNode(parent);
		
		
		// The root is never deleted here: refreshButtonStates disables delete when the selected
		// path has no parent.
		final int childCount = parent.getChildCount();
		// Nach dem Loeschen eines Knotens, wird eine Pfad selektiert, wofuer wie folgt vorgegangen ist:
		// Fall 1: Der Knoten hat Gescwister - ermittelt das Child des Elternknotens an Stelle des ausgewahlten
		// Knotens
		// Fall 2: Der Knoten hat keine Geschwister - ermittle der Eltern des zu loeschenden Knotens 
		//
		// Selected ist zunaechst der Pfad zum Elternknoten. 
		TreePath pathToSelect = parentPath;				
		
		if (childCount > 0) {
			
			// For example, with 3 children, deleting index 2 leaves 2 children, and index 1 is
			// selected. Deleting index 0 leaves 2 children, and index 0, the former second child,
			// is selected.
			final int indexToSelect = chooseIndexToSelect(deletedNodeIndex, childCount);
			
			// Lesen des darzustellendes Knoten
			final TreeNode selectedChild = parent.getChildAt(indexToSelect);
			
			// anpeilen des Knotens als "selected"
			pathToSelect = parentPath.pathByAddingChild(selectedChild);
		}	
		validateFunctionTreePanel.setSelectionPath(pathToSelect);
	}

	private int chooseIndexToSelect(final int deletedNodeIndex, final int childCount) {
		int indexToSelect = deletedNodeIndex;
		
		// Only deleting the last child makes the old index equal to the new count. Every other
		// index still points at the following sibling.
		if (deletedNodeIndex == childCount) {
			// Falls das letzte Kind geloescht wurde, wird das neue letzte Kind selektiert.
			indexToSelect = childCount -1;
		} 
		return indexToSelect;
	}
	/** 
	 * Es wird ein Dialog erzeugt und visibel gemacht.
	 * Wird eine Auswahl getroffen, so erzeugt und fuegt 
	 * das <code>SimpleTreeNode</code> als Kind des naechsten Compositeknotens hinzu.
	 * 	
	 * @see com.priretec.dictionary.view.upgrade.dispatch.IButtonActionsListener#simpleAddActionPerformed()
	 */
	public void simpleAddActionPerformed() {
		final SimpleOperatorDialog dialog=createSimpleOperatorDialog(); 
		dialog.setVisible(true);
		if (dialog.getReturnStatus() == OKCancelDlg.RET_OK) {
			final String selectedType = dialog.getSelectedType();
			final TableColumnViewBean firstBean = dialog.getFirstSelectedBean();
			final TableColumnViewBean secondBean = dialog.getSecondSelectedBean();
			
			// Erzeugt einen einfachen Knoten und fuegt zum Baum hinzu.
			final SimpleTreeNode simpleTreeNode = new SimpleTreeNode(selectedType, firstBean, secondBean);
			addChild(simpleTreeNode);
		}		
	}
	
	public void complexAddActionPerformed() {
		// No preselection happens before showing, so the reused dialog opens with whatever type
		// was chosen last.
		compositeDialog.setVisible(true);
		if (compositeDialog.getReturnStatus() == OKCancelDlg.RET_OK) {
			final String selectedType = compositeDialog.getSelectedType();
			// The new composite starts without children.
			final CompositeTreeNode compositeTreeNode = new CompositeTreeNode(selectedType);
			addChild(compositeTreeNode);
		}
	}

	private void addChild(TreeNode treeNode) {
		
		// Der zu betrachtender Knoten(der zum  Elternteil wird).
		final TreePath nearestCompositePath = getNearestCompositePath();
		
		// Ermittelt den Compositeknoten in dem erzeugt wird.
		final CompositeTreeNode compositeTreeNode = (CompositeTreeNode) 
			nearestCompositePath.getLastPathComponent();
		
		// Fuegt den neue Knoten hinzu
		compositeTreeNode.addChild(treeNode);
		// The parent is reloaded before the new path is selected, so the tree knows the child when
		// it is selected.
		validateFunctionTreePanel.reloadTreeNode(compositeTreeNode);
		
		// Der neue Knoten wird selektiert.
		// Fuegt das Child an pfad des Elternes an.
		final TreePath treePath = nearestCompositePath.pathByAddingChild(treeNode);	
		validateFunctionTreePanel.setSelectionPath(treePath);
	}
	
	private TreePath getNearestCompositePath() {
		// A selected composite receives the new child itself. For a selected leaf, the child goes
		// to the leaf's parent.
		TreePath result = selectedPath;
		final TreeNode lastPathComponent = getSelectedNode();
		if (lastPathComponent.isLeaf()) {
			result = selectedPath.getParentPath();
		}
		return result;
	}

	// Verwaltet die Knopfverfuegbarautsstatus anhaenging vom Pfad des ausgewaehlten Knotens 
	private void refreshButtonStates() {
		// Adding is possible from any selection, because a leaf redirects to its parent.
		buttonPanel.setSimpleAddButtonEnabled(true);	
		buttonPanel.setComplexAddButtonEnabled(true);
		
		final boolean isRootNode = (selectedPath.getParentPath() == null );
		buttonPanel.setDeleteButtonEnabled(!isRootNode);
		
		// Edit ist immer verfuegbar, auch fuer den Root-Knoten.
		buttonPanel.setEditButtonEnabled(true);
	}
	

		
	
	/* 
	 * Auf disabled Modus changieren, es wird für korrekte Disabled-Knoepfe gesorgt.
	 */
	public void setEnabled(boolean enabled) 
	{
		super.setEnabled(enabled);
		// Only enabling recomputes the states. Disabling is left to the superclass.
		if (enabled) {
			refreshButtonStates();
		}
	}
	public void setSecondPossibleValues(TableColumnViewBean[] secondPossibleValues) {
		validateFunctionTreePanel.setSecondPossibleValues(secondPossibleValues);		
		// The tree is reloaded from the shared default AND root, not from the current tree, so
		// existing conditions are replaced.
		validateFunctionTreePanel.reloadRootOperator(DEFAULT_ROOT_OPERATOR);
	}
	/** 
	 * Ladet einen bestimmtes <code>DispatchDefinition</code> in den Baum.
	 * 
	 * @param dispatchDefinition
	 */
	public void update(DispatchDefinition dispatchDefinition) {
		validateFunctionTreePanel.update(dispatchDefinition);
	}

}
