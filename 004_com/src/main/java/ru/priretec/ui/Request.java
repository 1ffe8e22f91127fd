/*
 * Shows SWT directory and file dialogs behind a blocking static call. Each chooser runs on a new
 * thread that creates its own Display and a trimless, zero-sized Shell as the dialog parent, then
 * stores the chosen path and disposes both. The caller joins that thread and turns the path into a
 * File, where null means nothing was chosen.
 */
package ru.priretec.ui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class Request {

    public static File chooseDir(String msg, File home) {
        DirChooser chooser = new DirChooser(msg, home);
        Thread runner = new Thread(chooser);
        runner.start();
        // join makes the runner's write to selected visible here. An interrupt is swallowed, and
        // the selection is then returned at once.
        try { runner.join(); } catch (InterruptedException e) {}
        return chooser.getSelected();
    }

    public static File chooseFile(String msg, File home, String fileName){
		FileChooser chooser=new FileChooser(msg, home,fileName);
        Thread runner = new Thread(chooser);
        runner.start();
        try { runner.join(); } catch (InterruptedException e) {}
        return chooser.getSelected();
    }


    private static class DirChooser implements Runnable {

        /**
         * Stays null when the dialog is cancelled, because open returns null in that case.
         */
        private String selected = null;
        private String msg;
        private File home;

        public DirChooser(String msg, File home) {
            this.msg = msg;
            this.home = home;
        }

        public File getSelected() {
            return selected == null ? null : new File(selected);
        }

        public void run() {
            // The Display created here makes this thread the dialog's UI thread. Disposing shell
            // and display at the end leaves no UI resources behind when the thread exits.
            Display display = new Display();
            final Shell shell = new Shell(display, SWT.NO_TRIM);
            shell.setSize(0, 0);
            DirectoryDialog dialog = new DirectoryDialog(shell, SWT.SAVE);
            dialog.setMessage(msg);
            // Without a home directory the dialog opens at its default location.
            if (home != null) dialog.setFilterPath(home.getAbsolutePath());
            shell.open();
            shell.setActive();
            selected = dialog.open();
            shell.dispose();
            display.dispose();
        }

    }


	private static class FileChooser implements Runnable {

        private String selected = null;
        private File home;
        private String fileName;
        private String msg;

        public FileChooser(String msg, File home, String fileName ) {
            this.msg = msg;
            this.home = home;
            this.fileName = fileName;
        }

        public File getSelected() {
            return selected == null ? null : new File(selected);
        }

        public void run() {
        	Display display = new Display();
        	final Shell shell = new Shell(display, SWT.NO_TRIM);
        	shell.setSize(0, 0);
        	FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        	// Unlike DirChooser, msg sets the dialog title, and only when non-null; fileName
        	// pre-fills the name field.
        	if (msg != null) dialog.setText(msg);
        	if (home != null) dialog.setFilterPath(home.getAbsolutePath());
        	if(fileName!=null) dialog.setFileName(fileName);
        	shell.open();
        	shell.setActive();
        	selected = dialog.open();
        	shell.dispose();
        	display.dispose();
        }

    }

}
