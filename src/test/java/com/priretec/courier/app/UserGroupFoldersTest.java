package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.admin.UserGroupPropertyDlg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.UserGroup;

import java.awt.Dialog;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The user group dialog (Администратор → Группы → a group → OK, nothing changed) keeps the working folder and
 * the trash of every module organisation's seeded group: they are of the types its folder editors accept, and a
 * folder type read again is still the type of the folder.
 */
class UserGroupFoldersTest {

    @Test
    void seededModuleGroupsKeepTheirFoldersOnOk() throws Exception {
        MainFrame frame = CourierTestHome.start();
        LocalOrg.getLocalOrgList(); // the folder trees of all local organisations, as the admin dialog's tabs load them
        // the admin client's Корреспонденты tab empties the object cache (a correspondent group's Добавить), after which
        // the editors read other type objects than those the loaded folders hold
        for (int id : new int[] {250, 300, 320, 340, 400}) {
            String query = "SELECT DefaultFolder, TrashFolder FROM UserGroup WHERE ID = ?";
            List<List<Object>> seeded = CourierTestHome.rows(query, id);
            UserGroup group = UserGroup.getUserGroup(id);
            Folder work = group.getDefaultFolder();
            Folder trash = group.getTrashFolder();
            FolderType workType = work.getType();
            FolderType trashType = trash.getType();
            work.setType(CourierTestHome.readAgain(FolderType.class, workType.getDBID()));
            trash.setType(CourierTestHome.readAgain(FolderType.class, trashType.getDBID()));
            try {
                SwingUtilities.invokeLater(() -> {
                    try {
                        new UserGroupPropertyDlg(frame, group, UserGroupPropertyDlg.DEFAULT_HELP_ID, null).setVisible(true);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                Dialog dlg = waitDialog(d -> d.getTitle().startsWith("Свойства группы"), "dialog of group " + id);
                click(dlg, "OK");
                waitFor(() -> !dlg.isShowing(), "group " + id + " saved");
            } finally {
                work.setType(workType);
                trash.setType(trashType);
            }
            assertEquals(seeded, CourierTestHome.rows(query, id), "group " + id);
        }
    }
}
