package com.priretec.ui.xmlmenu.wizard.tree;

import com.priretec.ui.StateableJTree;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeSelectionModel;

/**
 * Menü öğeleriini dğzenlemek için kullanılan ağaç görünümü.
 */
public class MenuTreeView extends StateableJTree {

	private static final long serialVersionUID = 7741142356805453410L;

	/**
	 * Ağaç görünümü oluşturulur.
	 * @param model Ağaç modeli. 
	 * @param rootVisible Kök nesnenin görünür olup olmama.
	 */
	public MenuTreeView(MenuTreeModel model, boolean rootVisible) {
		super(model);
		// Nodes then show as leaves or folders by allowsChildren, so an empty menu or group still
		// shows as a folder.
		model.setAsksAllowsChildren(true);
		this.setRootVisible(rootVisible);
		this.setShowsRootHandles(true);
		this.setInvokesStopCellEditing(true);
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		ToolTipManager.sharedInstance().registerComponent(this);
	} // MenuTreeView ()

	/**
	 * Runs on every look-and-feel change; the new UI installs fresh key maps that would bring back
	 * Ctrl+A.
	 */
	public void updateUI() {
		super.updateUI();
		configureUI();
	} // updateUI ()

	/*
	 * Varsa önceki UI konfigürasyonunu yok eder, tekrar yükler.
	 */
	private void configureUI() {
		this.setCellRenderer(new MenuTreeCellRenderer());
		// Zero row height lets each row take the renderer's height, so bold rows fit.
		this.setRowHeight(0);
		// Ctrl+A ile tümünü seçme kısayolu kaldırılır.
		KeyStroke ctrl_a = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK);
		try {
			InputMap iMap = this.getInputMap(WHEN_FOCUSED);
			// The binding may sit in a shared parent map, so it is masked in this tree's own map.
			iMap.put(ctrl_a, "none");
			ActionMap aMap = this.getActionMap();
			aMap.remove("selectAll");
		} catch (NoSuchMethodError nosuchmethoderror) {
			this.unregisterKeyboardAction(ctrl_a);
		} // try
	} // configureUI ()

} // MenuTreeView
