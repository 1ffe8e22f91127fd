package com.priretec.courier.action.docaction.preview;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.view.docview.form.DocPrintForm;
import com.priretec.ui.IWindowAccess;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.waitpls.WaitPleaseDlg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Окно для просмотра документов перед печатью.
 */
public class PreviewWindow extends StateableJDlg implements IWindowAccess {

  private DocPrintForm form;

  private Action closeAction;
  private Action saveAction;
  private Action pageSetupAction;
  private Action printAction;
  private Action zoomInAction;
  private Action zoomOutAction;
  private Action pageAction;
  private JPanel mainPanel;
  private IconToolBar toolBar;
  private double scale = 1.0;
  private DocPreviewPane docPreviewPane;
  private ScalablePane scalablePane;
  private JScrollPane scrollPane;

  /** Состояние, указывающее на то, что форма была модифицирована. */
  private boolean modified;

  /** Состояние, указывающее на то, что вывод осуществляется на две страницы. */
  private boolean numPages;

  /**
   * Инстанцирует окно предпросмотра.
   * @param parent родитель окна.
   * @param doc документ, для предпросмотра которого предназначено данное окно.
   * @param printAction данная реализация используется для правильного отображения кнопок печати.
   * @param formVariant вариант формы печати.
   * @throws Exception если непонятно как нужно строить форму.
   */
  public PreviewWindow(Dialog parent, DocContent doc, Action printAction, DocPrintForm.Variant formVariant) throws Exception {
    // Modal dialog. The title is built by a static helper because nothing can run before the super
    // call.
    super(parent, buildTitle(doc, formVariant), true);
    init(doc, printAction, formVariant);
    setLocationRelativeTo(parent);
  }

  /**
   * Инстанцирует окно предпросмотра.
   * @param parent родитель окна.
   * @param doc документ, для предпросмотра которого предназначено данное окно.
   * @param printAction данная реализация используется для правильного отображения кнопок печати.
   * @param formVariant вариант формы печати.
   * @throws Exception если непонятно как нужно строить форму.
   */
  public PreviewWindow(Frame parent, DocContent doc, Action printAction, DocPrintForm.Variant formVariant) throws Exception {
    super(parent, buildTitle(doc, formVariant), true);
    init(doc, printAction, formVariant);
    setLocationRelativeTo(parent);
  }

  /**
   * Возвращает строку-заголовок окна предпросмотра.
   * @param formVariant вариант формы печати.
   * @return строку-заголовок окна предпросмотра.
   */
  private static String buildTitle(DocContent doc, DocPrintForm.Variant formVariant) {
    StringBuffer sb = new StringBuffer("Предварительный просмотр: ");
    sb.append(doc.getType());
    if (null != formVariant) {
      sb.append(" ('");
      sb.append(formVariant);
      sb.append("')");
    }
    // The title carries a warning when another user holds the lock on the document.
    if (DocumentFactory.getInstance().isDocLockedByDifferentUser(doc.getOwnedDoc())) {
      sb.append(" - Внимание: этот документ заблокирован другим пользователем!");
    }
    return sb.toString();
  }

  /**
   * Инициализация окна.
   * @param doc документ, для которого должно строится окно предпросмотра и печати.
   * @param printAction данная реализация используется для правильного отображения кнопок печати.
   * @throws Exception если непонятно как нужно строить форму.
   */
  private void init(DocContent doc, Action printAction, DocPrintForm.Variant formVariant) throws Exception {
    // The window does not close itself. closeWindow disposes it, after offering to save a changed
    // page format.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.printAction = printAction;
    // The actions must exist before init(), because the toolbar built there adds them.
    createActions();
    init();
    // The panes are created by init(), so the form can only be attached after it.
    form = DocPrintForm.getPrintForm(doc.getType(), formVariant);
    form.setDocContent(doc);
    docPreviewPane.setView(form);
    pack();
    // This must come after createActions because it touches saveAction. It starts the save button
    // disabled.
    setModified(false);
  }

  class CloseAction extends IconAction {
    CloseAction() {
      super("Закрыть", "Закрыть окно предварительного просмотра", "com/priretec/courier/image/", "exit.gif");
    }

    public void actionPerformed(ActionEvent evt) {
      closeWindow();
    }
  }

  class PageSetupAction extends IconAction {
    PageSetupAction() {
      super("Свойства", "Параметры страницы", "com/priretec/courier/image/", "pageset.gif");
    }

    public void actionPerformed(ActionEvent evt) {
      setupPage();
    }
  }

  class SaveAction extends IconAction {
    SaveAction() {
      super("Сохранить", "Сохранить установки", "com/priretec/courier/image/", "save.gif");
    }

    public void actionPerformed(ActionEvent evt) {
      saveSettings();
    }
  }

  class ZoomInAction extends IconAction {
    ZoomInAction() {
      super("Увеличить", "Увеличить масштаб просмотра", "com/priretec/courier/image/", "plus.gif");
    }

    public void actionPerformed(ActionEvent evt) {
      // The factors 1.25 and 0.8 are reciprocal, so zooming in and then out returns to the same
      // scale, give or take rounding. There is no upper limit.
      scale = scale * 1.25;

      // Zooming in from the 0.01 floor enables zoom-out again.
      if (scale >  0.01) {
        zoomOutAction.setEnabled(true);
      }

      scalablePane.setScale(scale);
      updateView();
    }
  }

  class ZoomOutAction extends IconAction {
    ZoomOutAction() {
      super("Уменьшить", "Уменьшить масштаб просмотра", "com/priretec/courier/image/", "minus.gif");
    }

    public void actionPerformed(ActionEvent evt) {
      scale = scale * 0.8;
      // The zoom-out floor is 0.01. From 1.0 it takes 21 steps to reach it (0.8^21 ≈ 0.0092).
      if (scale <=  0.01) {
        zoomOutAction.setEnabled(false);
      }

      scalablePane.setScale(scale);
      updateView();
    }
  }
  class PageAction extends IconAction {
    PageAction() {
      super("Две страницы", "Показать две страницы", "com/priretec/courier/image/", "twopage.gif");
    }

    public void actionPerformed(ActionEvent evt) {
      // Toggles between one and two columns. The action is relabelled so it always offers the
      // other mode.
      numPages = !numPages;
      if (numPages) {
        putValue(Action.NAME, "Одна страница");
        putValue(Action.SHORT_DESCRIPTION, "Показать одну страницу");
        StringBuffer fileName = new StringBuffer("com/priretec/courier/image/small/").append("onepage.gif");
        putValue(Action.SMALL_ICON, UITools.loadImageIcon(fileName.toString()));
        fileName.setLength(0);
        fileName.append("com/priretec/courier/image/large/").append("onepage.gif");
        // The same file name is loaded from both the small and large icon folders.
        putValue("LargeIcon", UITools.loadImageIcon(fileName.toString()));
        docPreviewPane.setColumns(2);
      }
      else {
        putValue(Action.NAME, "Две страницы");
        putValue(Action.SHORT_DESCRIPTION, "Показать две страницы");
        StringBuffer fileName = new StringBuffer("com/priretec/courier/image/small/").append("twopage.gif");
        putValue(Action.SMALL_ICON, UITools.loadImageIcon(fileName.toString()));
        fileName.setLength(0);
        fileName.append("com/priretec/courier/image/large/").append("twopage.gif");
        putValue("LargeIcon", UITools.loadImageIcon(fileName.toString()));
        docPreviewPane.setColumns(1);
      }
      updateView();
    }
  }

  private void createActions() {
    closeAction = new CloseAction();
    saveAction = new SaveAction();
    pageSetupAction = new PageSetupAction();
    zoomInAction = new ZoomInAction();
    zoomOutAction = new ZoomOutAction();
    pageAction = new PageAction();
  }

  private void createToolBar() {
    toolBar = new IconToolBar();
    toolBar.add(printAction);
    toolBar.add(pageSetupAction);
    toolBar.add(saveAction);
    toolBar.addSeparator();
    toolBar.add(zoomInAction);
    toolBar.add(zoomOutAction);
    toolBar.add(pageAction);
    toolBar.addSeparator();
    toolBar.add(closeAction);
  }

  private void init() {
    createToolBar();
    mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(toolBar, BorderLayout.NORTH);
    docPreviewPane = new DocPreviewPane();
    scalablePane = new ScalablePane(docPreviewPane);
    mainPanel.add(scrollPane = new JScrollPane(scalablePane), BorderLayout.CENTER);
    getContentPane().add(mainPanel, BorderLayout.CENTER);
  }

  private void updateView() {
    // Setting the same view again makes the scroll pane lay out for the new scaled size.
    scrollPane.setViewportView(scalablePane);
  }

  /**
   * Отображает диалог, в котором пользователь может настроить формат страницы.
   */
  private void setupPage() {
    WaitPleaseDlg waitPleaseDlg = new WaitPleaseDlg(this, "Параметры страницы", "Выбор параметров страницы");
    waitPleaseDlg.runWork(
        new Runnable() {
          public void run() {
            PageFormat currentPageFormat = form.getPageFormat();
            PrinterJob pj = PrinterJob.getPrinterJob();
            // The form may have no stored format, in which case the printer's default page is
            // used.
            if (currentPageFormat == null) {
              currentPageFormat = pj.defaultPage();
            }
            // A cancelled dialog returns the page it was given, so the comparison below sees no
            // change. The job exists only for this dialog and is cancelled at once.
            PageFormat newPageFormat = pj.pageDialog(currentPageFormat);
            pj.cancel();
            // Only a real change marks the form as modified and refreshes the preview.
            if (!samePageFormat(currentPageFormat, newPageFormat)) {
              form.setPageFormat(newPageFormat);
              docPreviewPane.setPageFormat(newPageFormat);
              setModified(true);
              updateView();
            }
          }
        }
    );
  }

  private static boolean samePageFormat(PageFormat a, PageFormat b) {
    return a.getOrientation() == b.getOrientation()
        && a.getWidth() == b.getWidth()
        && a.getHeight() == b.getHeight()
        && a.getImageableX() == b.getImageableX()
        && a.getImageableY() == b.getImageableY()
        && a.getImageableWidth() == b.getImageableWidth()
        && a.getImageableHeight() == b.getImageableHeight();
  }

  /**
   * Устанавливает состояние модификации формы.
   * @param modified состояние модификации формы: <b>true</b> - форму модифицировали, <b>false</b> - форма не модифицировалась.
   */
  private void setModified(boolean modified) {
    this.modified = modified;
    // The save button is enabled exactly while there are unsaved changes.
    saveAction.setEnabled(modified);
  }

  /**
   * Сохраняет информацию о формате страницы.
   */
  private void saveSettings() {
    try {
      form.savePageFormat();
      // Reached only if saving succeeded. On failure the error is shown and the form stays
      // modified.
      setModified(false);
    }
    catch (Exception ex) {
      MsgBox.showErrorMessage(this, "Ошибка сохранения установок для печати:", ex);
    }
  }

  public void closeWindow() {
    if (modified) {
      int res = JOptionPane.showConfirmDialog(this, "Сохранить изменения параметров страницы?", "Подтверждение", JOptionPane.YES_NO_CANCEL_OPTION);
      // 0 is the "Yes" answer. "No" falls through to dispose, and so does a failed save; "Cancel"
      // or closing the question keeps the window open.
      if (res == 0) {
        saveSettings();
      }
      else if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
        return;
      }
    }
    dispose();
  }

}
