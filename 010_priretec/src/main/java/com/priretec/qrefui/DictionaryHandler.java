package com.priretec.qrefui;

import com.priretec.qref.Dictionary;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * Обработчик операций со справочниками
 */
public class DictionaryHandler extends Handler
{

    // Справочник
    private Dictionary dict;

    /**
     * Параметризованный конструктор
     * 
     * @param _acc
     *            Ссылка на интерфейс <code>IActionAccess</code> для
     *            доступа к информации об обрабатываемом действии.
     *            <code>IActionAccess</code> используется для получения
     *            родительского окна дочерних диалогов.
     * @param obj
     *            объект-справочник.
     */
    public DictionaryHandler(IActionAccess _acc, Object obj )
    {
        super(_acc);
        // Any object that is not a Dictionary fails here with ClassCastException.
        this.dict = (Dictionary) obj;
    }

    /**
     * Выполняет запуск диалогового окна редактирования справочника.
     * 
     */
    public void execute()
    {
        try
        {
            Window owner = UITools.getComponentOwner(acc
                .getParentComponent());
            // selOk is false, so a double-click opens record properties instead of closing. An
            // owner that is neither a Frame nor a Dialog fails the cast, and the catch below
            // reports it.
            DictViewDlg dlg = (owner instanceof Frame) ?
                    DictViewFactory.getDictView((Frame)owner, dict, false)
                : DictViewFactory.getDictView((Dialog)owner, dict, false);
            try
            {
                // The state key is the simple class name, so every dictionary shares one saved
                // dialog state.
                dlg.restoreState(acc.getStateHolder(), DictViewDlg.class.getSimpleName());
                dlg.setVisible(true);
                dlg.saveState(acc.getStateHolder(), DictViewDlg.class.getSimpleName());
            }
            finally
            {
                // Releases data even if showing or saving state throws.
                dlg.closeData();                
            }
        }
        catch (Throwable ex)
        {
            // Catches Throwable so any failure ends in a message box rather than propagating.
            MsgBox.showErrorMessage(acc.getParentComponent(),
                Messages.getString("DictionaryHandler.errorOnDictionaryEditing"), ex); //$NON-NLS-1$
        }
    }
}
