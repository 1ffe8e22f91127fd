package com.priretec.courier.admin.crypt.sign;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.AdvancedTableColumnModel;
import com.priretec.ui.table.SubVectorTableModel;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

//  Диалоговое окно свойств набора подписей.



public class SignVariantPropertyDlg extends OKCancelDlg {

    private static final long serialVersionUID = -4856457654551558677L;
    // базовая часть заголовка диалогового окна свойств набора подписей

    static final String TITLE = "Свойства набора подписей ";
    // данный набор подписей
    private SignVariant signVariant;
    // панель свойств набора подписей
    private BeanPropertyPanel attribPanel;
    // типы подписей
    private List<SignLevel> levelList;
    // выбранные типы подписей
    private List<SignLevel> variantLevelList;
    // главная панель диалогового окна свойств набора подписей
    private JTabbedPane mainPanel;

    /**
     * Описание "Свойства набора подписей" 
     * @param parent родительское окно
     * @param sv SignVariant
     * @param helpID идентификатор помощи
     * @param HB помощь
     * @throws Exception &nbsp;
     */
    public SignVariantPropertyDlg(Window parent, SignVariant sv, String helpID, HelpBroker HB)
            throws Exception {
        // The title uses the name as passed in, before init() may replace the name of a new set.
        super(parent, SignVariantPropertyDlg.TITLE + sv.getName(), helpID, HB);
        this.signVariant = sv;
        init();
        pack();
        setLocationRelativeTo(parent);
    }
    
    /**
     * Идентификатор помощи.
     */
    public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.sign.SignVariantPropertyDlg.helpID";

    /* 
     * Инициализация содержимого диалогового окна.
     */
    private void init() throws Exception {
        // A DBID of 0 marks a set not yet stored: it gets a default name here, and close() checks
        // only such sets for a duplicate name.
        if (signVariant.getDBID() == 0)
        {
            signVariant.setName("Новый набор подписей");
        }

        Container cnt = this.getContentPane();

        mainPanel = new JTabbedPane();
        mainPanel.addTab("Атрибуты", createAttribPanel());

        // Both lists are read before the levels tab is built, because createLevelsPanel hands them
        // to the table model.
        levelList =
                Session.getCoreManager().getSignManager().getSignLevelList();

        variantLevelList = Session.getCoreManager().getSignManager().
                getSignLevelsBySignVariant(signVariant);

        mainPanel.addTab("Подписи", createLevelsPanel());
        cnt.add(mainPanel, BorderLayout.CENTER);

        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    /* 
     *   Инициализация закладки "Атрибуты" диалогового окна "Свойства варианта набора".
     */
    private JComponent createAttribPanel() throws Exception {
        attribPanel = new BeanPropertyPanel(signVariant);
        stateableHolder.registryStateable(attribPanel, "Attributes");
        return attribPanel;
    }
    private static String[] colNames = {"Тип подписи", "Включить"};
    private static String[] colTips;

    static {
        colTips = new String[]{"Тип подписи", "Включить в необходимый набор"};
    }

    /*
     *  Инициализация закладки "Подписи" диалогового окна "Свойства варианта набора".
     */
    private JComponent createLevelsPanel() {

        SubVectorTableModel svtm = new SubVectorTableModel(colNames, colTips,
                levelList, variantLevelList);
        
        @SuppressWarnings("unchecked") AdvancedTable<SignLevel> levelView =
                new AdvancedTable(svtm);
        
        levelView.setToolTipText("Необходимые подписи");
        stateableHolder.registryStateable(levelView, "LevelListView");
        
        AdvancedTableColumnModel colModel = new AdvancedTableColumnModel(svtm.
                getColumnsInfo());
        
        levelView.setColumnModel(colModel);
        ListSelectionModel smodel = levelView.getSelectionModel();
        // Only one signature type row can be selected at a time.
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return new JScrollPane(levelView);
    }

    /*
     * Закрытие окна. При retStatus, равном 1 (OK), изменения проверяются
     * и сохраняются; при ошибке проверки окно остается открытым.
     */
    @Override
    protected void close(int retStatus) {

        // Any status other than RET_OK closes without applying or checking anything.
        if (retStatus != RET_OK) {
            super.close(retStatus);
            return;
        }
        // только если выбрана кнопка OK ...
        try {
            // Changes go into the bean first because every check below reads the bean; each failed
            // check rolls them back and returns, leaving the dialog open.
            attribPanel.applyChanges(signVariant);
            // действия при пустом имени ...
            if (signVariant.getName().length() == 0) {
                JOptionPane.showMessageDialog(this,
                        "Имя не может быть пустым!", "Ошибка",
                        JOptionPane.ERROR_MESSAGE);
                attribPanel.rollbackChanges(signVariant);
                return;
            }
//           проверяем наличие набора с таким именем  
            if (signVariant.getDBID() == 0) {
                SignVariant svExist = null;
                // A failed lookup is ignored and treated as no set with that name, so the new set
                // is accepted.
                try {
                    svExist = Session.getCoreManager().getSignManager().
                            getSignVariantByName(signVariant.getName());
                } catch (Exception ignore) {
                }
                if (svExist != null) {
                    String msg = "Набор подписей с именем \"" +
                            signVariant.getName() + "\" уже существует.";
                    JOptionPane.showMessageDialog(this, msg, "Ошибка",
                            JOptionPane.ERROR_MESSAGE);
                    attribPanel.rollbackChanges(signVariant);
                    return;
                }
            }

//          если не выбрана ни одна подпись и набор не допускает любую подпись ...
            if (!signVariant.isAnySign() && variantLevelList.size() == 0) {

                // An empty selection is rejected only when the set does not accept any signature.
                String msg = "Не выбрана ни одна подпись в наборе";
                JOptionPane.showMessageDialog(this, msg, "Ошибка",
                        JOptionPane.ERROR_MESSAGE);
                attribPanel.rollbackChanges(signVariant);
                return;
            }
//           сохраняем изменения
            DBMS db = Session.getCoreManager().getDBMS();
            // The set is saved before its signature types are stored.
            DBMSObjectFactory.getInstance().save(db, signVariant);
            // устанавливаем типы подписей 
            if (!signVariant.isAnySign()) {
                // For a set that accepts any signature, the type list is not written at all.
                AccessManager.setAccess(db, "SignLevel", signVariant,
                        variantLevelList);
            }
        } catch (Exception ex) {
            MsgBox.showErrorMessage(this, 
            		"Ошибка при сохранении", ex);
            // On a save error the dialog stays open, and the changes already applied to the bean
            // are kept.
            return;
        }
        super.close(retStatus);
    }
}
