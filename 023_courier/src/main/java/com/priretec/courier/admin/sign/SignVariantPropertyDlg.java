/*
 * Edits one sign variant in a dialog with two tabs: its bean attributes, and a table for choosing
 * which sign levels belong to it. Each constructor stores the variant before calling init, because
 * init reads it to build both tabs. On OK, close applies the attribute edits and validates them,
 * then saves the variant and records its level access. Any failed check rolls the edits back and
 * keeps the dialog open. saveState and restoreState persist the panel and table layout under keys
 * derived from the given part name.
 */
package com.priretec.courier.admin.sign;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.SubVectorTableModel;
import com.priretec.util.AccessManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

/**
 * Диалог свойств набора подписей
 */
public class SignVariantPropertyDlg extends OKCancelDlg{
    /**
     * Each constructor appends the variant name when calling super, before init runs, so a new
     * variant's title shows the name it was passed with rather than the default set in init.
     */
    static final String TITLE = "Свойства набора подписей ";

    /** набор подписей */
    private SignVariant signVariant;
    /** панель с атрибутами свойств */
    private BeanPropertyPanel attribPanel;


    /** список всех уровней */
    private Vector levelList;
    /** список уровней в наборе */
    private Vector variantLevelList;
    /** таблица выбора уровней подписей */
    private AdvancedTable levelView;

    private JTabbedPane mainPanel;

    public SignVariantPropertyDlg(Dialog parent, SignVariant sv) throws Exception{
        // The title name is read here, before init can replace it.
        super(parent, TITLE + sv.getName());
        signVariant = sv;
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    public SignVariantPropertyDlg(Frame parent, SignVariant sv) throws Exception{
        super(parent, TITLE + sv.getName());
        signVariant = sv;
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    private void init() throws Exception{
        // A DBID of zero marks a variant that has not been saved yet; it gets a default name,
        // which close later checks for uniqueness.
        if (signVariant.getDBID()==0) signVariant.setName("Новый набор подписей");
        Container cnt = getContentPane();

        mainPanel = new JTabbedPane();
        mainPanel.addTab("Атрибуты", createAttribPanel());
        // Both level vectors must be loaded before createLevelsPanel, since its table model is
        // built from them.
        levelList = SignLevel.getSignLevelList();
        variantLevelList = SignLevel.getSignLevelsBySignVariant(signVariant);
        mainPanel.addTab("Подписи", createLevelsPanel());
        cnt.add(mainPanel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private JComponent createAttribPanel() throws Exception {
         attribPanel = new BeanPropertyPanel(signVariant);
         return attribPanel;
    }

    private static String[] colNames = {"Тип подписи",
                                        "Включить"
                                       };
    private static String[] colTips = {"Тип подписи",
                                       "Включить в необходимый набор"
                                      };
    private JComponent createLevelsPanel(){
        levelView = new AdvancedTable(new SubVectorTableModel(colNames, colTips, levelList, variantLevelList));
        levelView.setToolTipText("Необходимые подписи");
        ListSelectionModel smodel = levelView.getSelectionModel();
        // Only one row of the level table can be selected at a time.
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return new JScrollPane(levelView);
    }

    protected void close(int retStatus) {
       // Any status other than OK closes the dialog without applying or saving anything.
       if (retStatus!=RET_OK) {
          super.close(retStatus);
          return;
       }
       try{
            // Edits are copied into the variant before validation, so each failing check must call
            // rollbackChanges to restore the previous values.
            attribPanel.applyChanges(signVariant);
            if (signVariant.getName().length()==0){
               JOptionPane.showMessageDialog(this, "Имя не может быть пустым!",
                     "Ошибка", JOptionPane.ERROR_MESSAGE);
               attribPanel.rollbackChanges(signVariant);
               return;
            }
            // Names are compared only for unsaved variants; a lookup that throws counts as no
            // match.
            if (signVariant.getDBID()==0){
               SignVariant svExist = null;
               try{ svExist = SignVariant.getSignVariantByName(signVariant.getName());
               }catch(Exception ex){ svExist = null; }
               if (svExist!=null) {
                  String msg = "Набор подписей с именем \""+signVariant.getName()+"\" уже существует.";
                  JOptionPane.showMessageDialog(this, msg,
                        "Ошибка", JOptionPane.ERROR_MESSAGE);
                  attribPanel.rollbackChanges(signVariant);
                  return;
               }
            }
            // A variant that accepts any sign may have no levels, and its level access is then not
            // written.
            if (!signVariant.isAnySign() && variantLevelList.size()==0){
                  String msg = "Не выбрана ни одна подпись в наборе";
                  JOptionPane.showMessageDialog(this, msg,
                        "Ошибка", JOptionPane.ERROR_MESSAGE);
                  attribPanel.rollbackChanges(signVariant);
               return;
            }
            // The variant is saved before its access is set; an exception here or in setAccess
            // keeps the dialog open.
            signVariant.save();
            if (!signVariant.isAnySign())
              AccessManager.setAccess("SignLevel",  signVariant, variantLevelList);
       }catch(Exception ex){
            MsgBox.showErrorMessage(this, "Ошибка при сохранении", ex);
            return;
       }
       super.close(retStatus);
    }


    public void saveState(Properties prop, String part) {
        attribPanel.saveState(prop, part+".Attributes");
        // With part "dlg", the keys used are "dlg.Attributes" and "dlg.LevelListView".
        if (levelView!=null) levelView.saveState(prop, part+".LevelListView");
        super.saveState(prop, part);
    }

    public void restoreState(Properties prop, String part) {
        // Uses the same keys as saveState, so a saved layout is restored under the same part name.
        attribPanel.restoreState(prop, part+".Attributes");
        if (levelView!=null) levelView.restoreState(prop, part+".LevelListView");
        super.restoreState(prop, part);
    }
}
