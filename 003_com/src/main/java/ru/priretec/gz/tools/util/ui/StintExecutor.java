/*
 * Shows a splash progress frame while a stint runs and reports the stint's messages as dialogs
 * placed over that frame. A single shared instance registers itself as the stint's listener only
 * for the duration of execute. While registered, stage changes update the splash and error,
 * warning and information calls open dialogs. Afterwards the instance unregisters and hides the
 * splash.
 */
package ru.priretec.gz.tools.util.ui;

import com.priretec.ui.MsgBox;
import com.priretec.ui.waitpls.SplashFrame;
import com.priretec.util.startup.IStint;
import com.priretec.util.startup.IStintListener;

import java.net.PasswordAuthentication;

import javax.swing.JOptionPane;

public class StintExecutor implements IStintListener {

    private static StintExecutor instance;

    private SplashFrame splash = new SplashFrame("", 1);

    public static StintExecutor getInstance() {
        if (instance == null) {
            instance = new StintExecutor();
        }
        return instance;
    }

    private StintExecutor() {
        splash.setColors("#000000,#808080,#FFFF00,#808080");
    }

    @Override
    public void error(String msg) {
        JOptionPane.showMessageDialog(splash, msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void error(String msg, Throwable e) {
        MsgBox.showErrorMessage(splash, msg, e);
    }

    @Override
    public void warning(String msg) {
        JOptionPane.showMessageDialog(splash, msg, "Ошибка", JOptionPane.WARNING_MESSAGE);
    }

    @Override
    public void information(String msg) {
        JOptionPane.showMessageDialog(splash, msg, "Ошибка", JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void nextStage(String desc, int n) {
        // Repacks because the new text may change the frame size, then centres the frame on the
        // screen.
        splash.setMessage(desc, n);
        splash.pack();
        splash.setLocationRelativeTo(null);
    }
    
    public PasswordAuthentication requestAuthentication() {
        return null;
    }

    public void execute(IStint stint) throws Exception {
        try {
            int totalStages = stint.totalStages();
            // A stint reporting zero stages still gets a progress maximum of 1.
            splash.setMaxValue(totalStages == 0 ? 1 : totalStages);
            // Registered before the splash is shown and the stint started, so the first stage
            // message reaches the splash.
            stint.addStintListener(this);
            splash.setVisible(true);
            stint.execute();
        } finally {
            // Runs even when the stint throws, so the listener is always removed and the splash
            // hidden.
            stint.removeStintListener(this);
            splash.setVisible(false);
        }
    }
}
