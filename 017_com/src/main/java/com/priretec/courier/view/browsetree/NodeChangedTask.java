/*
 * Runnable that reports the owner node to its tree model as changed, so the model's listeners
 * redraw it.
 */
package com.priretec.courier.view.browsetree;

class NodeChangedTask implements Runnable {

	private final SubGroupTreeNode owner;

	NodeChangedTask( SubGroupTreeNode owner) {
		this.owner = owner;
	}

	public void run() {

		owner.model.nodeChanged( owner );
	}
}
