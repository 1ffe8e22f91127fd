/*
 * Opens the search window from a menu command. It builds a SearchFrame over the action interface,
 * restores its saved layout from the state holder under the key "SearchFrame", shows it, and saves
 * the layout once setVisible returns. It then sets the current org on the main action interface to
 * the root folder of the org that was current before the window opened.
 */
package com.priretec.courier.app;

import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.search.SearchFrame;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Component;

/**
 * Открытие окна поиска
 */
public class SearchHandler extends Handler {

    /**
     * Конструктор
     * @param acc интерфейс действий
     */
    public SearchHandler(IActionAccess acc) {
        super(acc);
    }

    /**
     * Открыть окно поиска
     */
    public void execute() {
        try {
            LocalOrg currentOrg = LocalOrg.getCurrentOrg();
            // If acc is not an IPacketActionAccess, the cast throws, and the catch below reports
            // it.
            SearchFrame frame = new SearchFrame((IPacketActionAccess)acc);
            frame.restoreState(acc.getStateHolder(), "SearchFrame");
            frame.setVisible(true);
            frame.saveState(acc.getStateHolder(), "SearchFrame");
            ((IMainActionAccess)acc).setCurrentOrg(currentOrg.getRootFolder());
        } catch (Exception e) {
            MsgBox.showErrorMessage((Component)acc.getParentComponent(),
                    "Ошибка при попытке открыть окно поиска",
                    e
                );
        }
    }
}
