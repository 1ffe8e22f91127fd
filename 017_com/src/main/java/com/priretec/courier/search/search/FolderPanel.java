package com.priretec.courier.search.search;

import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.grouping.event.GroupingSetSelectionListener;
import com.priretec.courier.search.ISearchActionAccess;
import com.priretec.courier.view.browsetree.BrowseTreeModel;
import com.priretec.courier.view.browsetree.BrowseTreeView;
import com.priretec.courier.view.browsetree.ISelectCriteriaTreeNode;
import com.priretec.ui.IStateable;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Панель выбора папок организаций текущего пользователя и взаимодействия
 * с деревом папок.
 * 
 * 
 */
public class FolderPanel
	extends JPanel
	implements IStateable, GroupingSetSelectionListener {
/**
 * Local organizations of the current user; empty if the lookup failed.
 */
private List orgs;

private BrowseTreeView treeView;

private JCheckBox includeChildren = new JCheckBox("включая подпапки");

private IPacketActionAccess acc;

public FolderPanel(ISearchActionAccess acc) {
	super(new BorderLayout());
	this.setBorder(new TitledBorder(new EtchedBorder(), "Искать в"));
	this.acc = acc;
	User user = User.getCurrentUser();

	try {
		// A failed lookup is logged and reported, and the panel still opens with an empty
		// organization list.
		orgs = LocalOrg.getLocalOrgsByUser(user);
	} catch (Exception ex) {
		Msg.logStackTrace(ex);
		Msg.message(Msg.ALERT, ex.toString());
		orgs = new ArrayList();
	}

	initComponents();
}

private void initComponents() {
	// init folder tree view
	treeView = new BrowseTreeView(new BrowseTreeModel());
	treeView.setLocalOrgs(orgs);
	// acc must also implement TreeSelectionListener; dispose uses the same cast to unregister it.
	treeView.addTreeSelectionListener((TreeSelectionListener) acc);

	JPanel treePanel = new JPanel(new BorderLayout());
	treePanel.setBorder(new EtchedBorder());

	treePanel.add(new JScrollPane(treeView));

	// init checkbox panel
	JPanel checkPanel = new JPanel(new BorderLayout());
	checkPanel.setBorder(new EtchedBorder());

	checkPanel.add(includeChildren);

	add(treePanel, BorderLayout.CENTER);
	add(checkPanel, BorderLayout.SOUTH);

}

public void groupingSetSelected(Map setsByOrg) {
	treeView.groupingSetSelected(setsByOrg);
}

/**
 * Возвращает папку, соответствующую тому узлу дерва, который описывает данный
 * путь.
 * 
 * @param path
 *            путь
 * @return Folder папка, или null, если узел не является узлом выбора.
 */
private Folder getFolder(
	TreePath path) {
	Folder result = null;
	try {
		// Nodes that are not ISelectCriteriaTreeNode yield null instead of an exception.
		result = ((ISelectCriteriaTreeNode) path.getLastPathComponent()).getFolder();
	} catch (ClassCastException e) {
	}
	return result;
}

/**
 * Обеспечивает доступ к выбранной папке извне.
 * 
 * @return Folder папка, соответствующая текущему выделенному в дереве узлу.
 */
public Folder getCurrentFolder() {
	Folder folder = null;
	TreePath path = treeView.getSelectionPath();
	if (null != path) {
		folder = getFolder(path);
	}
	return folder;
}

void addTreeSelectionListener(
	TreeSelectionListener selectionListener) {
	treeView.addTreeSelectionListener(selectionListener);
}

public void removeTreeSelectionListener(
	TreeSelectionListener selectionListener) {
	treeView.removeTreeSelectionListener(selectionListener);
}

/**
 * Возвращает список узлов, включая дочерние узлы, если соответствующая опция
 * указана.
 * <p>
 * Если ничего не выбрано, то возвращается пустой лист.
 * 
 * @return List list with only one element or children elements if includeSubFolders
 *         is set.
 */
public List getSelectedNodes() {
	List list = new ArrayList();

	// Like getFolder, a last selected node that is not an ISelectCriteriaTreeNode is treated
	// as no selection.
	Object selected = treeView.getLastSelectedPathComponent();
	ISelectCriteriaTreeNode currentNode = selected instanceof ISelectCriteriaTreeNode
		? (ISelectCriteriaTreeNode) selected : null;
	if (currentNode != null) {
		list.add(currentNode);

		if (includeChildren.isSelected()) {
			// The selected node comes first; its selectable descendants are appended after it.
			currentNode.addAllSelectableChilds(list);
		}
	}

	return list;
}

public void saveState(
	Properties prop,
	String part) {
	treeView.saveState(prop, part + ".TreeView");
	// Stored as "true" or "false" under the part prefix, matching the key read in restoreState.
	prop.setProperty(part + ".IncludeSubFolders", "" + includeChildren.isSelected());
}

public void restoreState(
	Properties prop,
	String part) {
	treeView.restoreState(prop, part + ".TreeView");
	// With no saved value subfolders are included; any value other than "true", in any case,
	// clears the checkbox.
	String s = prop.getProperty(part + ".IncludeSubFolders", "true");
	includeChildren.setSelected(s.equalsIgnoreCase("true"));
}

/**
 * Call when the panel is discarded, so acc no longer receives tree selection events and the tree
 * can release its resources.
 */
public void dispose() {
	treeView.removeTreeSelectionListener((TreeSelectionListener) acc);
	treeView.cleanup();
}
}
