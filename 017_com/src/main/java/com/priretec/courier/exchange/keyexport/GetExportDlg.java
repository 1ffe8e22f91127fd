package com.priretec.courier.exchange.keyexport;

import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SubVectorPanel;
import com.priretec.ui.event.SubVectorPanelChangeEvent;
import com.priretec.ui.event.SubVectorPanelChangeListener;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Диалог запроса системы экспорта ключей.
 *
 */
public class GetExportDlg extends OKCancelDlg implements SubVectorPanelChangeListener
{
	/**
	 * Заголовок диалога.
	 */
	public static final String TITLE = "Получение системы экспорта ключей";
	
	/**
	 * Компонент для выбора систем экспорта ключей.
	 */
	private SubVectorPanel exportView;
	
	/**
	 * Кнока ОК.
	 */
	private JButton okButton;
	
	/**
	 * Список систем экспорта ключей.
	 */
	private List exports;
	
	
	/**
	 * Конструктор класса <b>GetExportDlg</b>.
	 *
	 * @param parent The parent form.
	 */
	public GetExportDlg(Dialog parent, List exports)
	{
		super(parent, TITLE);
		// Must be assigned before initComponents, which hands this list to the panel.
		this.exports = exports;
		initComponents();
		pack();
		setLocationRelativeTo(parent);
	}
	
	/**
	 * Задает список систем экспорта ключей.
	 *
	 * @param exportsList Список систем экспорта ключей.
	 */
	public void setExportsList(List exportsList)
	{
		// Only the field changes; a panel already built keeps showing the list it was created
		// with.
		this.exports = exportsList;
	}
	
	
	/**
	 * Конструктор класса <b>GetExportDlg</b>.
	 *
	 * @param parent The parent form.
	 */
	public GetExportDlg(Frame parent, List exports)
	{
		super(parent, TITLE);
		this.exports = exports;
		initComponents();
		pack();
		setLocationRelativeTo(parent);
	}
	
	
	/**
	 * Создает кнопку OK.
	 *
	 * @return Кнопка OK.
	 */
	protected JButton createOKButton()
	{
		okButton = new JButton("OK");
		okButton.addActionListener(new OKButtonListener(this));
		okButton.setEnabled(false);
		return okButton;
	}
	
	
	/**
	 * Делает инициализация содержимого диалога.
	 */
	private void initComponents()
	{
		Container cnt = getContentPane();
		
		try
		{
			// On failure the error is logged and the buttons are still added, but exportView stays
			// null.
			cnt.add(createOrgsPanel(), BorderLayout.CENTER);
		}
		catch(Exception ex)
		{
			Msg.message(Msg.ALERT, "Не удалось создать список экспортов!");
			Msg.logStackTrace(ex);
		}
		
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}
	
	
	/**
	 * Создает панель с вкладкой видов экспорта ключей.
	 *
	 * @return The component.
	 *
	 * @throws Exception the exception
	 */
	private JComponent createOrgsPanel() throws Exception
	{
		JTabbedPane tp = new JTabbedPane();
		tp.addTab("Виды экспортов ключей", null, createExportPanel(), "Выбор варианта экспорта");
		return tp;
	}
	
	
	/**
	 * Создает панель с видами экспорта ключей.
	 *
	 * @return The component.
	 *
	 * @throws Exception the exception
	 */
	private JComponent createExportPanel() throws Exception
	{
		// The selected side starts empty, so OK remains disabled until the user moves an entry
		// over.
		exportView = new SubVectorPanel("Доступные", "Используемые", exports, new ArrayList());
		exportView.addSelectedChangeListener(this);
		return exportView;
	}
	
	
	/**
	 * Список выбранных систем экспорта ключей.
	 * @return
	 */
	public List getExports()
	{
		// When the panel was never built, this returns the whole list given to the dialog rather
		// than a selection.
		if(exportView == null) return exports;
		return exportView.getSelectedElements();
	}
	
	
	public void selectedChanged(SubVectorPanelChangeEvent e)
	{
		// OK stays enabled only while at least one export system sits on the selected side.
		okButton.setEnabled(getExports().size() != 0);
	}
}
