/*
 * Runnable that reports to the owner node's tree model that the structure below that node changed
 * as a whole.
 */
package com.priretec.courier.view.browsetree;

class NodeStructureChangedTask implements Runnable {

	private final SubGroupTreeNode owner;

	NodeStructureChangedTask( SubGroupTreeNode owner) {
		this.owner = owner;
	}

	public void run() {

		owner.model.nodeStructureChanged( owner );
	}
}
