/*
 * Swing panel that edits a yes/no search condition with two grouped radio buttons. read copies the
 * first comparator's Boolean source into the buttons. save replaces the condition's comparator
 * list with one comparator that holds the selected value.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.SearchCondition;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class BooleanConditionPanel
	   extends ConditionPanel {

private JRadioButton yesButton, noButton;

public BooleanConditionPanel(SearchCondition cond) {
super(cond);
}

protected void initComponents() {
yesButton = new JRadioButton("Да",true);
noButton = new JRadioButton("Нет");
super.initComponents();

setLayout(new GridLayout(2,1,5,5));
add(yesButton);
add(noButton);

ButtonGroup bg = new ButtonGroup();
bg.add(yesButton);
bg.add(noButton);
// No ends up selected after grouping, overriding the true passed when the yes button was created.
noButton.setSelected(true);
}

public void read() {
Vector v = condition.getComparatorList();
if (v.size()==0) return;
IComparator c = (IComparator)v.firstElement();
boolean b = true;
try {
	// If the source is null or not a Boolean, b stays true and yes is selected.
	b = ((Boolean)c.getSource()).booleanValue();
} catch (Exception exc) {}
yesButton.setSelected(b);
}

public void save() throws Exception {
IComparator c = condition.getField().getEmptyComparator();
c.setSource(new Boolean(yesButton.isSelected()));
try {
	// Sets condition code 0; an EBadCondition is ignored and the comparator is saved anyway.
	c.setCondition(0);
} catch (EBadCondition exc) {}
Vector v = new Vector();
v.add(c);
condition.setComparatorList(v);
}


}
