/*
 * Merges the tree and table model contracts into one type, adding no members.
 */
package com.priretec.ui.treetable;

import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

public interface ITreeTableModel
		extends
		TreeModel,
		TableModel {
}
