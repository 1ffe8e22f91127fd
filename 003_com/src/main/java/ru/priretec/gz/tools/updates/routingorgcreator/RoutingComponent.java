/*
 * Swing panel for choosing organizations. A selective list editor fills the centre, its actions
 * sit on a toolbar above it and its count panel sits below. Available and chosen organizations,
 * the enabled state and the saved view state all pass straight through to that editor.
 */
package ru.priretec.gz.tools.updates.routingorgcreator;

import com.priretec.ui.IStateable;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.action.ActionList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;

import ru.priretec.gz.tools.beans.SelectiveBeanListEditView;
import ru.priretec.gz.tools.updates.beans.Organization;

class RoutingComponent extends JPanel implements IStateable
{
	private SelectiveBeanListEditView<Organization> selectiveBeanListEditView;
	private IconToolBar bar;

	public RoutingComponent() throws Exception
	{
		super(new GridBagLayout());

		selectiveBeanListEditView = new SelectiveBeanListEditView<Organization>(Organization.class);
		bar = createToolBar();

		ActionList actions = selectiveBeanListEditView.getActionList();
		// The toolbar holds the editor's own actions, so its buttons act on the list.
		actions.addToToolBar(bar);

		GridBagConstraints constraints = new GridBagConstraints();

		// tool bar
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		add(bar, constraints);

		// organizations list
		constraints.anchor = GridBagConstraints.CENTER;
		// gridx stays 0 from the toolbar row. Only this row has weight, so it takes all extra
		// space in both directions.
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		add(selectiveBeanListEditView, constraints);

		// count
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 2;
		// Fill and weights are reset so the count panel keeps its preferred size and stays aligned
		// to the left.
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		add(selectiveBeanListEditView.getCountPanel(), constraints);
	}

	@Override
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		// The editor and toolbar are switched too, because disabling a Swing panel leaves its
		// children enabled.
		selectiveBeanListEditView.setEnabled(b);
		bar.setEnabled(b);
	}

	@Override
	public void restoreState(Properties prop, String part)
	{
		// State is kept under the caller's prefix plus .SelectiveBeanListEditView, so save and
		// restore must be given the same part.
		selectiveBeanListEditView.restoreState(prop, part + ".SelectiveBeanListEditView");
	}

	@Override
	public void saveState(Properties prop, String part)
	{
		selectiveBeanListEditView.saveState(prop, part + ".SelectiveBeanListEditView");
	}

	public List<Organization> getAvailableOrganizations()
	{
		return selectiveBeanListEditView.getAvailableBeans();
	}

	@SuppressWarnings("hiding")
	public void setAvailableOrganizations(List<Organization> availableOrganizations)
	{
		selectiveBeanListEditView.setAvailableBeans(availableOrganizations);
	}

	public List<Organization> getOrganizations()
	{
		return selectiveBeanListEditView.getBeans();
	}

	@SuppressWarnings("hiding")
	public void setOrganizations(List<Organization> organizations)
	{
		selectiveBeanListEditView.setBeans(organizations);
	}

	private IconToolBar createToolBar()
	{
		IconToolBar bar = new IconToolBar();

		// The toolbar is fixed in place and uses small icons.
		bar.setFloatable(false);
		bar.setLargeIcons(false);

		return bar;
	}
}
