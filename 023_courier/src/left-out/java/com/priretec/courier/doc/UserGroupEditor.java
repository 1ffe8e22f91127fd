/*
 * Selection editor whose choices are the user group list loaded in the constructor; any failure to
 * load propagates as an exception.
 */
package com.priretec.courier.doc;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.courier.app.Session;

/**
 * 
 * Редактор значений параметров выбора группы пользователей
 *
 */
public class UserGroupEditor extends SelectEditor {
    public UserGroupEditor() throws Exception {
        super(Session.getCoreManager().getUserGroupManager().getUserGroupList());
    }
}
