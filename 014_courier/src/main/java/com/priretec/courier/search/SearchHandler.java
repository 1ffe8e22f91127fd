/*
 * Menu handler that opens the search window: it builds the frame, restores its saved state from
 * the access object's state holder and shows it.
 */
package com.priretec.courier.search;

import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;


/**
 * Создаёт и показывает фрейм поиска документов.
 */
public class SearchHandler extends Handler {

    public SearchHandler(IActionAccess acc) {
        super(acc);
    }

    @Override
    public void execute() {
        // Any exception while building, casting acc, restoring or showing is reported in an error
        // dialog over the parent component.
        try {
            SearchFrame frame = new SearchFrame((IPacketActionAccess)acc);

            frame.restoreState(acc.getStateHolder(), SearchFrame.SEARCH_FRAME_ID);
            frame.setVisible(true);
        }
        catch (Exception e) {
            MsgBox.showErrorMessage(acc.getParentComponent(),
                                     "Ошибка при попытке открыть окно поиска",
                                     e);
        }
    }

}
