/*
 * Progress dialog for upgrade installation that replaces the content built by ProgressDialog with
 * its own panel: a status label on top and a percentage bar below, centred on the screen. It
 * assigns the inherited procInfo and progress fields, so code that updates those fields reaches
 * these new components.
 */
package com.priretec.courier.update;

import com.priretec.ui.CommonConstraints;
import com.priretec.ui.waitpls.ProgressDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/** Индикатор прогресса процесса установки обновлений.
 *
 */
public class UpdateProgressIndicator extends ProgressDialog {

    private static final long serialVersionUID = -1162511204772029036L;

    public UpdateProgressIndicator(String title) {
        super(null, title, "");
        // Content created by the ProgressDialog constructor is removed first, so only the panel
        // built below is shown.
        getContentPane().removeAll();
        // The window's close button is ignored, so the dialog can only be closed from code.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0D;
        gbc.insets = new Insets(2, 10, 2, 10);
        // Each component takes its own row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The spaces give the label a non-zero height before any text is set, so pack() reserves
        // its row.
        procInfo = new JLabel("     ");
        mainPanel.add(procInfo, gbc);
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0D;
        gbc.insets = new Insets(2, 10, 2, 10);
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the glue and the bar each end
        // their row, like the label.
        gbc.gridwidth = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(Box.createHorizontalGlue(), gbc);
        // An orientation of 0 is SwingConstants.HORIZONTAL. Only the preferred width is fixed at
        // 400; the height comes from the look and feel.
        progress = new JProgressBar(0) {

            private static final long serialVersionUID = -1781715103132350677L;

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(400, super.getPreferredSize().height);
            }
        };
        // Paints the percentage text on the bar.
        progress.setStringPainted(true);
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0D;
        gbc.insets = new Insets(2, 10, 2, 10);
        gbc.gridwidth = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(progress, gbc);
        mainPanel.add(Box.createHorizontalGlue(), CommonConstraints.remainderPanel);
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        // pack() must run before getSize(), otherwise the size used for centring would be zero.
        this.pack();
        Dimension paneSize = getSize();
        Dimension screenSize = getToolkit().getScreenSize();
        // Centres the dialog. For example, a 1920×1080 screen and a 420×100 dialog give the
        // position (750, 490).
        this.setLocation(
                (screenSize.width - paneSize.width) / 2,
                (screenSize.height - paneSize.height) / 2);
    }
}
