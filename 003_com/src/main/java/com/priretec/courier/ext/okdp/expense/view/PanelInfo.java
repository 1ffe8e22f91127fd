/*
 * Shows the code, name, sum and calculated sum of the row selected in a parent page's table, above
 * a child page. It listens to both that table's model and its selection model, and re-reads the
 * selected bean on every event. The PageInfo.* strategy values name the bean property behind each
 * label, and the calculated sum turns red when the bean reports that property as not good.
 */
package com.priretec.courier.ext.okdp.expense.view;

import com.priretec.beans.BeanTableModel;
import com.priretec.courier.ext.okdp.expense.ExpenseData;
import com.priretec.courier.ext.okdp.expense.Strategy;
import com.priretec.ui.table.TableMap;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.IntrospectionException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class PanelInfo extends JPanel implements TableModelListener,ListSelectionListener {
	private static final long serialVersionUID = -2788283851295206971L;
	
	/**
	 * The watched parent table, whose model may be wrapped in TableMap layers.
	 */
	JTable		table;
	JLabel		textCode,
				textName,
				textCalc,
				textSum;
	JPanel		panel;
	
	/**
	 * Bean property names, one per label; a null name leaves that label's text untouched.
	 */
	String	fieldCode,
			fieldName,
			fieldSum,
			fieldCalc;
	
	private void setFieldCode( String fieldCode ) {
		this.fieldCode = fieldCode;
	}
	private void setFieldName( String fieldName ) {
		this.fieldName = fieldName;
	}
	private void setFieldSum( String fieldSum ) {
		this.fieldSum = fieldSum;
	}
	private void setFieldCalc( String fieldCalc ) {
		this.fieldCalc = fieldCalc;
	}
	
	
	public PanelInfo( Strategy.ExpenseInfo strategy, JTable table ) throws IntrospectionException {
		super( new FlowLayout(FlowLayout.LEADING) );
		this.table = table;
		init();
		table.getModel().addTableModelListener( this );
		table.getSelectionModel().addListSelectionListener( this );
		
		initFieldInfo( strategy );
	}
	
	/**
	 * Builds a three-row grid: captions in column 0, code at (1,0), and name at (2,0) spanning two
	 * columns. gridwidth is never reset, so sum at (1,1) and calculated sum at (1,2) also span two
	 * columns, anchored east.
	 */
	void init() {
		GridBagConstraints c = new GridBagConstraints(
			0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0 );
		
		JPanel gridPanel = new JPanel( new GridBagLayout() );
		gridPanel.add( new JLabel("Статья:"), c );
		c.gridy ++;
		gridPanel.add( new JLabel("Сумма:"), c );
		c.gridy ++;
		gridPanel.add( new JLabel("Расчетная сумма:"), c );
		
		c.insets = new Insets(0,5,0,0);
		c.gridy = 0; c.gridx = 1;
		gridPanel.add( textCode = new JLabel(), c );
		c.gridx ++;
		c.gridwidth = 2;
		gridPanel.add( textName = new JLabel(), c );
		c.gridx --;
		c.gridy ++;
		c.anchor = GridBagConstraints.EAST;
		gridPanel.add( textSum = new JLabel(), c );
		c.gridy ++;
		gridPanel.add( textCalc = new JLabel(), c );
		
		add( gridPanel );
	}
	
	public void valueChanged(ListSelectionEvent e) {
		changeData();
	}
	
	public void tableChanged(TableModelEvent e) {
		changeData();
	}
	
	private void changeData() {
		int row = table.getSelectedRow();
		// Skips when there is no selection (-1) or when the selection lies past the end after rows
		// were removed.
		if( row < 0 || row >= table.getRowCount() ) return;
		
		// unwrap model wrappers down to the bean model
		TableModel tm = table.getModel();
		while( tm instanceof TableMap ) tm = ((TableMap)tm).getModel();
		
		BeanTableModel<ExpenseData> model = (BeanTableModel<ExpenseData>)tm;
		
		ExpenseData expense = model.getBean( row );
		
		showField( textCode,	fieldCode,	expense );
		showField( textName,	fieldName,	expense );
		showField( textSum,		fieldSum,	expense );
		showField( textCalc,	fieldCalc,	expense );
		
		// Uses textSum's colour as the normal colour, so the two sums match unless the bean flags
		// fieldCalc.
		textCalc.setForeground( expense.isGood(fieldCalc) ? textSum.getForeground() : Color.RED );
	}
	
	private void showField( JLabel label, String field, ExpenseData expense ) {
		if( field != null ) label.setText( getProperty(expense, field) );
	}
	
	/**
	 * A null property name or a null value becomes empty text rather than "null".
	 */
	private String getProperty( ExpenseData expense, String property ) {
		Object o = property != null ? expense.getProperty( property ) : null;
		return o != null ? o.toString() : "";
	}
	
	/**
	 * Any key missing from the strategy leaves its label blank, because showField then skips it.
	 */
	private void initFieldInfo( Strategy.ExpenseInfo strategy ) {
		setFieldCode( strategy.getValue("PageInfo.Code") );
		setFieldName( strategy.getValue("PageInfo.Name") );
		setFieldSum( strategy.getValue("PageInfo.Sum") );
		setFieldCalc( strategy.getValue("PageInfo.Calc") );
	}
}
