package com.priretec.qrefui;

import com.priretec.qref.Dictionary;
import com.priretec.ui.table.AdvancedTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.help.HelpBroker;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Диалоговое окно редактирования справочника. Справочник использует
 * методы доступа к данным расчитанные на большие таблицы. Доступ к данным
 * осуществляется непосредственно через курсор базы данных.
 * 
 */
public class LargeDictViewDlg extends DictViewDlg
{

    private static final long serialVersionUID = 8335109898269120950L;

    /**
     * <coder>true</coder>, если электронный курсор базы данных
     * поддерживает возможность перемещения по результирующему множеству в обеих
     * направлениях, иначе <coder>false</coder>.
     */ 
    boolean scrollableCursor;

    public static final String LARGE_DICT_VIEW_DEFAULT_HELP_ID = LargeDictViewDlg.class
        .getName()
        + ".helpID";

    /**
     * Создает диалоговое окно. При создании диалогового окна устанавливает
     * идентификаторы для возможности использования при интеграции с механизмом
     * навигации по документации.
     * 
     * @param parent
     *            окно родителя. Родитель и потомок имеют одну пиктограмму и
     *            уничтожаются одновременно.
     * @param dict
     *            просматриваемый справочник.
     * @param selectOk
     *            <coder>true</coder> - двойной щелчок по строке выбирает её
     *            и закрывает диалог.
     * @param helpID
     *            идентификатор диалогового окна.
     * @param helpBroker ссылка на класс обработчика
     *                     интерфейса пользователя
     */
    public LargeDictViewDlg(Window parent, Dictionary dict, 
        boolean selectOk, String helpID, HelpBroker helpBroker)
        throws Exception
    {
        super(parent, dict, selectOk, helpID, helpBroker);
        // Positioned after the superclass constructor, because init has already packed the dialog
        // to its final size.
        setLocationRelativeTo(parent);
    }

    protected void init() throws Exception
    {
        Container cnt = getContentPane();
        JPanel panel = new JPanel(new BorderLayout());
        // Chooses the model by cursor capability. With a scrollable cursor, rows are read through
        // the database; otherwise they are held in memory. The flag has no initializer, so the
        // value set here during the superclass constructor is kept.
        scrollableCursor = dict.getDataSource().getDBMS().hasScrollableCursor();
        if (scrollableCursor)
        {
            tableModel = new DictInDBTableModel(dict);
        }
        else
        {
            tableModel = new DictInMemoryTableModel(dict);
        }
        atable = new AdvancedTable<Dictionary>(tableModel);
        atable.setToolTipText(dict.getName());
        atable.addMouseListener(new TableMouseListener());
        ListSelectionModel smodel = atable.getSelectionModel();
        // With single selection, updateState always receives one row index or -1.
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        smodel.addListSelectionListener(new TableSelectionListener());
        panel.add(new JScrollPane(atable), BorderLayout.CENTER);
        panel.add(createRightButtonPanel(), BorderLayout.EAST);
        cnt.add(panel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
        pack();
    }

    protected class TableSelectionListener implements ListSelectionListener
    {

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
         */
        public void valueChanged(ListSelectionEvent e)
        {
            updateState(atable.getSelectedRow());
        }
    }

    /**
     * Закрывает все связанные с данными диалога ресурсы. Возможно освобождение
     * ресурсов в случае использования для доступа к данным курсора базы
     * данных.<br>
     * <b>Важно!</b> После закрытия данных доступ к записям таблицы
     * невозможен.
     * @throws SQLException при ошибке освобождения ресурсов.
     */
    public void closeData() throws SQLException
    {
        // Only the database model holds resources to close. The cast matches because init chose
        // the model from the same flag.
        if (scrollableCursor)
            ((DictInDBTableModel) tableModel).close();
}

    // при открытии окна сразу предлагает задать условия отбора записей
    public void windowOpened(WindowEvent e)
    {
        // Opens record selection as soon as the window appears. Cancelling it leaves the model
        // unfiltered.
        searchAction.actionPerformed(new ActionEvent(this, e.getID(), "open")); //$NON-NLS-1$
    }
}
