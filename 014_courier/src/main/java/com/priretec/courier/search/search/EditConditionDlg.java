/*
 * An OK/Cancel dialog that edits one SearchCondition in place. A top panel shows the condition's
 * field, a middle panel from ConditionFactory edits the condition for that field's return type,
 * and the buttons sit at the bottom. When a subclass fills the fields combo through setupFields,
 * choosing another field rebuilds the condition panel and the layout. On OK the panel saves into
 * the condition, and the dialog stays open if saving fails.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.help.HelpBroker;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class EditConditionDlg extends OKCancelDlg {
	private static final long serialVersionUID = 9151612679644463846L;
	/**
	 * Help topic used by the public constructors.
	 */
	public static final String DEFAULT_HELP_ID = "com.priretec.courier.search.search.EditConditionDlg.helpID";
	protected SearchCondition		cond;
	protected JComboBox			fields;
	protected ConditionPanel	condPane;
	protected JPanel	buttonPanel;
	protected JPanel	fieldPanel;
	private GroupLayout layout;

	public EditConditionDlg(Window parent, SearchCondition searchCondition, HelpBroker HB) {
		this(parent, "Редактировать условие", DEFAULT_HELP_ID, HB);
		// The condition must be set before init, which reads it to build every panel.
		cond = searchCondition;
		init();
		pack();
		setLocationRelativeTo(parent);
	}
	
	public EditConditionDlg(Window parent, SearchCondition searchCondition) {
		this(parent, searchCondition, HelpManager.getHelpBroker("HelpSet"));
	}

	protected EditConditionDlg(Window parent, String title, String helpID, HelpBroker HB) {
		super(parent, title, helpID, HB);
	}
	
	class ListItemListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent evt) {
			// The content pane is emptied and rebuilt because the old condition panel is replaced.
			// createMainPanel sets new layout groups that add the components back, and pack
			// resizes the dialog to fit the new panel.
			Container cnt = getContentPane();
			cnt.removeAll();
			SearchField searchField = (SearchField) fields.getSelectedItem();
			// The field choice is written into the caller's condition at once, together with the
			// matching field-type condition, before the new panel is built from it.
			cond.setField(searchField);
			SearchFieldFactory searchFieldFactory = SearchFieldFactory.getInstance();
			ConditionFactory conditionFactory = new ConditionFactory();
			String fieldTypeName = searchFieldFactory.getReturnType(cond.getField());
			cond.setFieldTypeCondition(conditionFactory.getFieldTypeCondition(fieldTypeName));
			condPane = conditionFactory.getConditionPanel(cond, fieldTypeName);
			createMainPanel();
			pack();
			cnt.repaint();
		}
	}

	protected void init() {
		
		ConditionFactory conditionFactory = new ConditionFactory();
		Container cnt = getContentPane();
		layout = new GroupLayout(cnt);
		cnt.setLayout(layout);
		setupFields();
		fieldPanel = new JPanel(new BorderLayout());
		fieldPanel.setBorder(new TitledBorder(new EtchedBorder(), "Поле/аргумент/статус"));
		SearchFieldFactory searchFieldFactory = SearchFieldFactory.getInstance();
		// As written here setupFields does nothing, so fields is null. The else branch then shows
		// the condition's current field as a fixed label, in bold italic for an attribute field.
		if (fields != null) {
			// Есть возможность выбора поля
			fields.setRenderer(new FieldCellRenderer());
			fieldPanel.add(fields);
			// With one item the selection cannot change, so the listener is only needed when there
			// is a choice. Up to 20 rows show before the popup scrolls.
			if (fields.getItemCount() > 1) {
				fields.setMaximumRowCount(20);
				fields.addItemListener(new ListItemListener());
			}
			// The combo's selected item, not the field the condition came with, becomes the
			// condition's field before its panel is made.
			SearchField searchField = (SearchField) fields.getSelectedItem();
			cond.setField(searchField);
			String fieldTypeName = SearchFieldFactory.getInstance().getReturnType(searchField);
			cond.setFieldTypeCondition(conditionFactory.getFieldTypeCondition(fieldTypeName));
		} else {
			SearchField field = cond.getField();
			JLabel label = new JLabel(field.toString());
			if (field.isAttributeField())
				label.setFont( getFont().deriveFont(Font.BOLD | Font.ITALIC) );
			fieldPanel.add(label, BorderLayout.CENTER);
		}
		buttonPanel = createButtonPanel();
		// Both branches reach this point with cond's field set, so the condition panel is chosen
		// by the name of that field's return type.
		String fieldTypeName = searchFieldFactory.getReturnType(cond.getField());
		
		condPane = conditionFactory.getConditionPanel(cond, fieldTypeName);
		
		createMainPanel();
	}

	protected void createMainPanel() {
		JPanel conditionPanel = condPane.getPanel();
		layout.setHorizontalGroup(
		        layout.createParallelGroup(Alignment.LEADING)
		            .addGroup(layout.createSequentialGroup()
		                .addContainerGap()
		                .addGroup(layout.createParallelGroup(Alignment.CENTER)
		                        .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                        .addComponent(conditionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                        .addComponent(fieldPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                )
		                .addContainerGap()
		            )
		    );
		    layout.setVerticalGroup(
		        layout.createParallelGroup(Alignment.LEADING)
		            .addGroup(layout.createSequentialGroup()
		                .addComponent(fieldPanel, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addComponent(conditionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .addContainerGap()
		            )
		    );
	}

	class FieldCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 8587868930212018841L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			SearchField field = (SearchField) value;
			// Attribute fields are drawn in italic in the combo list, in keeping with the bold
			// italic label used when no choice is offered.
			if (field.isAttributeField())
				setFont(getFont().deriveFont(Font.ITALIC));
			return this;
		}

	}

	protected void setupFields() {
	}

	public SearchCondition getCondition() {
		return cond;
	}

	@Override
	protected void close(int retStatus) {
		// The panel saves into the condition first, and any failure shows
		// an error and returns, keeping the dialog open. Other statuses close without saving.
		if (retStatus == RET_OK) {
			try {
				SearchFieldFactory fieldFactory = SearchFieldFactory.getInstance();
				IComparator emptyComparator = fieldFactory
						.getEmptyComparator(condPane.getCondition().getField());
				condPane.save(emptyComparator);
			} catch (EBadCondition ex) {
				// Bad-condition and illegal-argument failures show only their message text, while
				// any other throwable goes to MsgBox together with the exception itself.
				JOptionPane.showMessageDialog(this, "Ошибка сохранения условия:\n" + ex.getMessage(),
						"Ошибка", JOptionPane.ERROR_MESSAGE);
				return;
			} catch (IllegalArgumentException ex) {
				JOptionPane.showMessageDialog(this, "Ошибка сохранения условия:\n" + ex.getMessage(),
						"Ошибка", JOptionPane.ERROR_MESSAGE);
				return;
			} catch (Throwable ex) {
				MsgBox.showErrorMessage(this, "Ошибка сохранения условия", ex);
				return;
			}
		}
		super.close(retStatus);
	}

}
