/*
 * Edits a yes/no condition with two grouped radio buttons, stores the choice as the source of a
 * single comparator, and restores it from the first comparator of the condition.
 */
package com.priretec.courier.search.search.view;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.SearchCondition;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Панель для условий у которых тип результата - {@link Boolean}
 */
public class BooleanConditionPanel extends ConditionPanel {
	private JRadioButton yesButton;

	public BooleanConditionPanel(SearchCondition cond) {
		super(cond);
	}

	protected void initComponents() {
		yesButton = new JRadioButton("Да",true);
		JRadioButton noButton = new JRadioButton("Нет");
		super.initComponents();
		delegate.setLayout (new GridLayout(2,1,5,5));
		delegate.add (yesButton);
		delegate.add (noButton);
		ButtonGroup bg = new ButtonGroup ();
		bg.add (yesButton);
		bg.add (noButton);
		// This is selected last, so a new panel starts on "Нет" even though yesButton was created
		// selected; the button group keeps only one of the two chosen.
		noButton.setSelected (true);
	}

	public void read() {
		List<IComparator> comparators = condition.getComparatorList ();
		if (!comparators.isEmpty ()) {
			IComparator comparator = comparators.get (0);
			boolean selected = true;
			try {
				// A null or non-Boolean source throws here and is ignored, which leaves the
				// default of true.
				selected = ((Boolean) comparator.getSource ()).booleanValue ();
			} catch (Exception exc) {
			}
			yesButton.setSelected (selected);
		}
	}

	public void save(IComparator comparator) throws Exception {
		comparator.setSource (yesButton.isSelected ());
		try {
			comparator.setCondition (0);
		} catch (EBadCondition exc) {
		}
		// Any earlier comparators are replaced, so the condition ends with exactly this one.
		List<IComparator> list = new ArrayList<IComparator> (1);
		list.add (comparator);
		condition.setComparatorList (list);
	}
}
