/*
 * Shows a multi-selection open dialog that starts in the given directory and yields the chosen
 * files as the SwingWorker result, or null if the user does not approve.
 */
package com.priretec.courier.util;

import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingWorker;

/**
 * Класс для диалога выбора файла
 */
public class ChooserFileSwingWorker extends SwingWorker<File[], Void> {

  // компонент родителя диалога
  private Component parentComponent;
  // текущий каталог
  private String currenDir;

  public ChooserFileSwingWorker(Component parentComponent, String currenDir) {
    this.parentComponent = parentComponent;
    this.currenDir = currenDir;
  }

  @Override
  protected File[] doInBackground() throws Exception {
    // Runs on a SwingWorker background thread once started with execute; the caller reads the
    // returned array through get or in done.
    AdvancedFileChooser chooser = new AdvancedFileChooser(currenDir);
    chooser.setMultiSelectionEnabled(true);
    // отключаем фильтр «Все файлы»:
    chooser.setAcceptAllFileFilterUsed(false);
    File[] flist = null;
    // выбран файл(ы)
    if (chooser.showOpenDialog(UITools.getComponentOwner(parentComponent)) == JFileChooser.APPROVE_OPTION) {
      flist = chooser.getSelectedFiles();
    }
    return flist;
  }
}
