package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.WaitPleaseDlg;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Базовый класс обработчика создания документа.
 *
 * <p>Обработчик создания документа может работать в двух режимах: как с явно заданым
 * типом документа (при задании в свойствах обработчика), так и с типом текущего документа.</p>
 */
public class NewDocCommonHandler extends Handler {

    /**
     * Тип документа (может быть не задан, когда будет браться тип текущего документа в актуальном окне)
     */
    private DocType type;

    INewDocUtils iNewDocUtils;

    /**
     * Создаёт новый экземпляр обработчика NewDocCommonHandler
     *
     * @param acc интерфейс получения доступа к объектам пользовательского интерфейса
     */
    public NewDocCommonHandler(IActionAccess acc) {
        this(acc, null);
    }

    /**
     * Создаёт новый экземпляр обработчика NewDocCommonHandler с указанным типом документа
     *
     * @param acc интерфейс получения доступа к объектам пользовательского интерфейса
     * @param docTypeObject тип создаваемого документа (как объект)
     */
    public NewDocCommonHandler(IActionAccess acc, Object docTypeObject) {
        super(acc);
        // The argument must be a DocType or null. Null selects the mode that takes the type from
        // the current document.
        this.type = (DocType) docTypeObject;
    }

    /**
     * Выполняет обработчик, вызывается при активизации элемента управления
     */
    public void execute() {
        try {
            try {
                iNewDocUtils = null;
                try {
                    // The utility class name is built by appending the current organisation's
                    // module name. If it cannot be loaded or instantiated, the exception is
                    // ignored and no pre-check runs.
                    iNewDocUtils = (INewDocUtils) Class.forName("com.priretec.courier.util.NewDocUtils" +
                            OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg())).newInstance();
                } catch (Exception e) {}
                if (iNewDocUtils != null) {
                    // A failed module check ends the handler before any wait dialog or document is
                    // created.
                    if (!iNewDocUtils.successOfCheck()) return;
                }
                Window owner = UITools.getComponentOwner(acc.getParentComponent());
                final WaitPleaseDlg dlg = new WaitPleaseDlg(owner, "Пожалуйста, подождите", "Идет создание документа...");
                CreateDocWorker createDocWorker = this.new CreateDocWorker();
                dlg.runWork(createDocWorker);
                // get() waits for the worker's result. An exception thrown in doInBackground
                // arrives wrapped in ExecutionException.
                showDocument(createDocWorker.get());
            } catch (ExecutionException ex) {
                // The wrapper is unwrapped so that the message shown below carries the original
                // cause's text.
                throw ex.getCause();
            }
        } catch (Throwable ex) {
            String message = createMessage("Ошибка при создании документа: ", ex);
            LOGGER.severe(message, ex);
            JOptionPane.showMessageDialog(acc.getParentComponent(), message, "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
    }

    /*
     * Возвращает тип создаваемого документ в зависимости от текущего режима работы
     */
    protected DocType getType() {
        // Without an explicit type, acc must be an IDocActionAccess with a current document,
        // otherwise the cast or the call fails.
        return type == null ? ((IDocActionAccess) acc).getCurrentDoc().getType() : type;
    }

    /*
     * Создаёт документ заданного типа
     */
    protected Doc createDocument() throws Exception {
        return DocumentFactory.getInstance().createDocument(getType(), true);
    }

    /*
     * Компонует полное сообщение об исключении
     */
    private String createMessage(String msg, Throwable ex) {
        // A null exception message leaves only the prefix, e.g. "Ошибка при создании документа: "
        // with no second line.
        return msg + (ex.getMessage() != null ? "\n" + ex.getMessage() : "");
    }

    /*
     * Создает в одельном потоке новый отдельный документ
     */
    class CreateDocWorker extends SwingWorker<Doc, Void> {
        @Override
        protected Doc doInBackground() throws Exception {
            return createDocument();
        }
    }

    /*
     * Выполняет необходимые настройки вновь созданного (или нового) документа и отображает
     * документ в отдельном окне
     */
    protected void showDocument(Doc doc) throws Exception {
        DocEditController controller = DocEditController.createDocEditFrameController(doc, UITools.getComponentOwner(acc.getParentComponent()));
        // The new document is marked modified so that it is treated as unsaved.
        controller.setModified(true);
        // Window state is restored under the fixed key "DocEditFrame" for every document type.
        controller.restoreState(acc.getStateHolder(), "DocEditFrame");
        controller.setVisible(true);
    }
}
