/*
 * Starts the document subsystems on the system database opened at login. First it builds the
 * attachment and link type lists. Then it creates the document type list, limits it to what the
 * current user may use, and sets the folders for view styles and table forms from the
 * configuration.
 */
package com.priretec.courier.startup;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachTypeEx;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.courier.subview.TableDocType;
import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.startup.AbstractStint;

public class DocSubSysInit
    extends AbstractStint
{
    private ConfigProp prop;

    public DocSubSysInit( ConfigProp _prop ) { prop = _prop; }

    private static final int TOTAL_STAGES = 2;

    public int totalStages() { return TOTAL_STAGES; }

    public void execute() throws Exception
    {

        nextStage( "Инициализация документных подсистем...", 0 );
        // This needs the database opened by the login stage. It reads the static system connection
        // and does not open one itself.
        DBMS db = DBMS.getSystemDBMS();
        // вложения
        try
        {
            AttachTypeEx.buildAttachTypeList( prop, db );
        }
        catch ( Exception ex )
        {
            // An attachment-type failure is only reported. A failure in building link types below
            // is not caught, so it stops the stint.
            error( "Ошибка инициализации подсистемы вложений:", ex );
        }
        LinkType.buildLinkTypeList( db );
        nextStage( "Создание списка типов документов...", 1 );

        DocType.createTypeList( prop );
        // Restrictions are applied after the full type list exists, and they need the user who
        // logged in.
        DocType.applyUserRestrictions( User.getCurrentUser() );

        ViewStyle.setStyleDir( prop );
        TableDocType.setTableFormDir( prop );
    }
}
