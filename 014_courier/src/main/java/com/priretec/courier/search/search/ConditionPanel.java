/*
 * Base for condition editor panels that wrap a JPanel delegate holding the editor's components.
 * The condition-taking constructor stores the condition, adds a titled border and calls read().
 * The no-argument constructor creates only the delegate, so the condition must be supplied through
 * setCondition.
 */
package com.priretec.courier.search.search;

import javax.swing.JPanel;

public abstract class ConditionPanel implements IConditionPanel {

	protected SearchCondition condition;
	protected JPanel delegate;
	

	protected ConditionPanel(SearchCondition cond) {
		delegate = new JPanel();
		condition = cond;
		// These calls run inside the base constructor, so subclass overrides run before the
		// subclass's own field initializers.
		initComponents();
		read();
	}

	protected ConditionPanel() {
		delegate = new JPanel();
	}

	public void setCondition(SearchCondition condition) {
		this.condition = condition;
	}

	public SearchCondition getCondition() {
		return condition;
	}

	protected void initComponents() {
		delegate.setBorder(new javax.swing.border.TitledBorder(new javax.swing.border.EtchedBorder(),
				"Параметры поиска"));

	}

	public JPanel getPanel() {
		return delegate;
	}
}
