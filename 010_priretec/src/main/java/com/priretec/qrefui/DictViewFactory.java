/*
 * Chooses the dialog class for a dictionary: large tables get LargeDictViewDlg and the rest get
 * CachedDictViewDlg. Each is parented to the window that owns the given component, with a fixed
 * help ID and no help broker. The two-argument form passes selOk as true.
 */
package com.priretec.qrefui;

import com.priretec.qref.Dictionary;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Window;

/**
 * Генерирует диалоги просмотра справочников данных в зависимости
 * от условий работы.
 */
public class DictViewFactory 
{
    public static DictViewDlg getDictView(Component comp, Dictionary dict)
        throws Exception
    {
        return getDictView(comp, dict, true);
    }

    public static DictViewDlg getDictView(Component comp, Dictionary dict, boolean selOk)
        throws Exception
    {
        Window parent = UITools.getComponentOwner(comp);
        if(dict.isLargeTable())
        {
            return new LargeDictViewDlg(parent, dict, selOk,
                "com.priretec.qrefui.LargeDictViewDlg.1", null);
        }
        else
        {
            return new CachedDictViewDlg(parent, dict, selOk,
                "com.priretec.qrefui.CachedDictViewDlg.1", null);
        }
    }
}
