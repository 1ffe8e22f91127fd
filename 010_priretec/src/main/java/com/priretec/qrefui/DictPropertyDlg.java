package com.priretec.qrefui;

import com.priretec.qref.DictField;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Form with one text field for each visible field of a dictionary entry.
 */
public class DictPropertyDlg extends OKCancelDlg {
	private JTextField[] view;
	private DictField[] data;
	private boolean readOnly;

	public static final String DEFAULT_HELP_ID="com.priretec.qrefui.DictPropertyDlg.helpID";
	
	public DictPropertyDlg(Window parent, String title, DictField[] data, String helpID, HelpBroker HB) {
		this(parent, title, data, false, helpID, HB);
	}
	
	@Deprecated
	public DictPropertyDlg(Window parent, String title, DictField[] data) {
		this(parent, title, data, DEFAULT_HELP_ID, null);
	}
	
	/**
	 * Создание формы для ввода и редактирования элементов словарной статьи
	 * @param parent то, что есть
	 * @param title то, что есть
	 * @param data данные для заполнения формы; описывают, какие поля отображать в форме
	 * @param ro true - запрещает редактирование всех полей
	 * @param helpID id раздела онлайн-справки
	 */
	public DictPropertyDlg(Window parent, String title, DictField[] data, boolean ro, String helpID, HelpBroker HB) {
		super(parent, title, helpID, HB);
		
		this.data=data;
		readOnly=ro;
		
		Container cnt=this.getContentPane();
				
		cnt.add(createMainPane(), BorderLayout.CENTER);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
		
		pack();
		// Called after pack(), so centering uses the final size.
		setLocationRelativeTo(parent);
	}
	
	@Deprecated
	public DictPropertyDlg(Window parent, String title, DictField[] data, boolean ro) {
		this(parent, title, data, ro, DEFAULT_HELP_ID, null);
	}

	/**
	 *  Инициализация формы в соответствии со словарной статьей
	 * @return панель с метками и полями видимых элементов статьи
	 */
	private JPanel createMainPane() {
		
		// view has a slot for every field. Hidden fields keep a null slot, so indexes stay aligned
		// with data.
		view=new JTextField[data.length];
		
		JPanel mainPane=new JPanel();
		mainPane.setLayout(new BorderLayout());
		mainPane.setBorder(BorderFactory.createTitledBorder(Messages.getString("DictPropertyDlg.dictionaryFields"))); //$NON-NLS-1$
		// Single-column grids with one label and one field added per visible field, so labels and
		// fields line up row by row.
		JPanel westMainPane=new JPanel(new GridLayout(0,1,5,5));
		JPanel centerMainPane=new JPanel(new GridLayout(0,1,5,5));
		
		for (int i=0; i<view.length; i++) {
			if (data[i].getDesc().isView()) {
				westMainPane.add(createLabel(data[i]));
				centerMainPane.add(view[i]=createField(data[i]));
			}
		}
		
		mainPane.add(westMainPane, BorderLayout.WEST);
		mainPane.add(centerMainPane, BorderLayout.CENTER);
		
		return mainPane;
	}

	protected JLabel createLabel(DictField field) {
		return new JLabel(field.getDesc().getLabel()); 
	}
	
	/**
	 * Создание текстового поля
	 * @param f 
	 * @return
	 */
	protected JTextField createField(DictField f) {
		JTextField field=new JTextField(10);
		field.setText(f.toString());
		// A field is editable only if the dialog is not read-only and the field itself is
		// editable.
		field.setEditable(!readOnly&&f.getDesc().isEditable());
		return field;
	}
	
	/**
	 * @return введенные в диалоге данные
	 */
	public String[] getData() {
		// Hidden fields give null. getObjectFromString turns null into a null value, and positions
		// match the data indexes.
		String[] rez=new String[view.length];
		for (int i=0; i<view.length; i++)
			if (view[i]!=null)
				rez[i]=view[i].getText();
		return rez;
	}
}
