/*
 * Startup step that reads every document type from the session's core manager and passes the list,
 * with the configuration, to the exchange system factory singleton so it can load the export
 * systems.
 */
package com.priretec.courier.startup;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.exchange.ExchangeSystemFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

import java.util.List;

public class ExportSystemInit extends AbstractStint {

    /**
     * Matches the single nextStage call in execute.
     */
    private static final int TOTAL_STAGES = 1;
    private ConfigProp prop;

    public ExportSystemInit(ConfigProp prop) {
        this.prop = prop;
    }

    @Override
    public int totalStages() {
        return TOTAL_STAGES;
    }

    @Override
    public void execute() throws Exception {
        nextStage("Инициализация систем экспорта...", 0); //$NON-NLS-1$

        try {
            List<DocType> list = Session.getCoreManager().getDocTypeManager().getTypeList();

            ExchangeSystemFactory.getInstance().loadExportSystems(prop, list);
        }
        catch (Exception ex) {
            error("Ошибка при чтении настроек систем экспорта:", ex); //$NON-NLS-1$
        }
    }

}
