/*
 * Handles documents like MoveToDelayed but sends them to the folder that getFolderTo finds by its
 * fixed name.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;

import java.sql.SQLException;

public class MoveNewClient extends MoveToDelayed
{

    @Override
    public Folder getFolderTo() throws SQLException
    {
        return Session.getCoreManager().getFolderManager().getFolderByName("Карты регистрации Страхователей");
    }
}
