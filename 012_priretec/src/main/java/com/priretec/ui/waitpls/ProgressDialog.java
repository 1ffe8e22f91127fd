/*
 * Runs a task in a SwingWorker and shows its progress, elapsed time, estimated time left and
 * current item in a dialog until the task ends. The task reports either by calling the
 * IProgressIndicator methods, which hop onto the event dispatch thread when called from elsewhere,
 * or by firing "size", "progress" and "info" property changes that propertyChange forwards to the
 * same methods. Cancel only raises a flag that the task must poll through isCancelled or
 * checkCancelled, and the worker reaching DONE is what hides and disposes the dialog.
 */
package com.priretec.ui.waitpls;

import com.priretec.ui.CommonConstraints;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.Messages;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.SwingWorkerExecutor;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.EventHandler;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ru.priretec.clf.Log;

public class ProgressDialog extends StateableJDlg implements IProgressIndicator, PropertyChangeListener {
	private static final long serialVersionUID = -4566008028376101741L;
	protected static final Log LOGGER = Log.getLogger(ProgressDialog.class
			.getName());

	private static final String DEFAUL_HELP_ID = "com.priretec.ui.waitpls.ProgressDialog.helpID";
	private static final String COLLAPSE_PROPERTY = "ui.progress.collapseCenter";
	private static final String CONTINUE_STRING = "...";

	protected DateFormat timeFormatter;
	protected JProgressBar progress;
	protected JLabel timing;
	protected JLabel timingLeft;
	/**
	 * Written on the event dispatch thread by cancelOperation and read from the worker thread,
	 * hence volatile.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Start time for the elapsed and remaining estimates; setSize resets it.
	 */
	protected long mark = System.currentTimeMillis();
	protected int size;
	/**
	 * Whether long info text is shortened in the middle; stays false when no default config
	 * exists.
	 */
	protected boolean collapceCenter;
	private Runnable cancelAction;
	protected SwingWorker<?, ?> worker;
	protected JLabel procInfo;

	public ProgressDialog(Window parent, String title, String infoDesc) {
		super(parent, title, true);
		init(infoDesc);
		pack();
		setLocationRelativeTo(parent);
		setHelpID(DEFAUL_HELP_ID);
	}

	private void init(String infoDesc) {
		// Closing the window must not dispose it while the task runs; closeWindow turns a close
		// into a cancel request instead.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		timeFormatter = new SimpleDateFormat("HH:mm:ss");
		// Durations are formatted as a time of day in GMT, so 90000 ms shows as 00:01:30 with no
		// local offset added.
		timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT")); // UTC
		ConfigProp defaultConfig = ConfigFactory.getDefaultConfig();
		if (defaultConfig != null)	
			collapceCenter = defaultConfig.getProperty(COLLAPSE_PROPERTY, false);

		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1;
		gbc.insets = new Insets(2, 2, 15, 2);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(new JLabel(infoDesc), gbc);
		// Blank placeholder gives the label a height before any info arrives.
		procInfo = new JLabel("     ");
		mainPanel.add(procInfo, CommonConstraints.fieldConstraint);
		gbc.insets = new Insets(2, 2, 2, 2);
		mainPanel.add(Box.createHorizontalGlue(), gbc);

		mainPanel.add(new JLabel(Messages
				.getString("ProgressDialog.TimeElapsedText")),
				CommonConstraints.labelConstraint);

		mainPanel.add(timing = new JLabel(),
				CommonConstraints.fieldConstraint);

		mainPanel.add(new JLabel(Messages
				.getString("ProgressDialog.TimeLeftText")),
				CommonConstraints.labelConstraint);

		mainPanel.add(timingLeft = new JLabel(),
				CommonConstraints.fieldConstraint);

		progress = new JProgressBar(JProgressBar.HORIZONTAL) {
			private static final long serialVersionUID = -1781715103132350677L;

			// Fixed 300 px preferred width keeps the dialog from sizing itself to the bar's text.
			public Dimension getPreferredSize() {
				return new Dimension(300, super.getPreferredSize().height);
			}
		};
		progress.setStringPainted(true);
		mainPanel.add(progress, CommonConstraints.fieldConstraint);
		mainPanel.add(new JPanel(), CommonConstraints.remainderPanel);

		getContentPane().add(new JScrollPane(mainPanel), BorderLayout.CENTER);
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
	}

	protected Component createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 7, 0));

		JButton button = new JButton(
				Messages.getString("ProgressDialog.CancelText"));
		// EventHandler calls cancelOperation by reflection, so that method must stay public and
		// keep its name.
		button.addActionListener(EventHandler.create(ActionListener.class, this, "cancelOperation"));
		button.addMouseListener(new ButtonMouseListener());
		button.setToolTipText(Messages.getString("ProgressDialog.CancelTooltipText"));

		buttonPanel.add(button);
		return buttonPanel;
	}

	@Override
	public void setProcessedInfo(String processedInfoText) {
		// Called from the worker thread, the update is re-posted to the event dispatch thread and
		// returns at once; posted calls run in order.
		if (!SwingUtilities.isEventDispatchThread()) {
			final String text = processedInfoText;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setProcessedInfo(text);
				}
			});
			return;
		}
		// Repacking lets the dialog grow to fit the new text.
		procInfo.setText(collapseText(procInfo, processedInfoText));
		pack();
	}

	/**
	 * Inserts "..." at the middle and removes one character on each side of it until the text fits
	 * or a side runs out; "abcdefghij" becomes "abcde...fghij", then "abcd...ghij", and so on.
	 * Before layout the label width is 0, so with collapsing on, the text can shrink to "...".
	 */
	private String collapseText(JLabel field, String processedInfoText) {
		int fieldWidth = field.getSize().width;
		FontMetrics fm = field.getFontMetrics(field.getFont());
		int textWidth = SwingUtilities.computeStringWidth(fm,
				processedInfoText);
		StringBuffer sbText = new StringBuffer(processedInfoText);
		if (collapceCenter && textWidth > fieldWidth) {
			int center = processedInfoText.length() / 2;
			sbText.insert(center, CONTINUE_STRING);
			// remove one character on each side of the ellipsis until the text fits
			while (SwingUtilities.computeStringWidth(fm, sbText.toString()) > fieldWidth
					&& sbText.indexOf(CONTINUE_STRING) > 0
					&& sbText.indexOf(CONTINUE_STRING) + 3 < sbText.length()) {
				sbText.deleteCharAt(sbText.indexOf(CONTINUE_STRING) - 1);
				sbText.deleteCharAt(sbText.indexOf(CONTINUE_STRING) + 3);
			}
		}
		return sbText.toString();
	}

	@Override
	public void setSize(int sz) {
		if (!SwingUtilities.isEventDispatchThread()) {
			final int newSize = sz;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setSize(newSize);
				}
			});
			return;
		}
		// Resets the bar to 0 of the new total and restarts the clock, so estimates are measured
		// from the moment the size is known.
		size = sz;
		progress.setValue(0);
		progress.setMaximum(size);
		mark = System.currentTimeMillis();
	}

	@Override
	public void setProgress(int current) {
		if (!SwingUtilities.isEventDispatchThread()) {
			final int value = current;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setProgress(value);
				}
			});
			return;
		}
		// Both time labels are refreshed on every progress step.
		progress.setValue(current);
		timing.setText(formatTime(System.currentTimeMillis() - mark));
		timingLeft.setText(formatTime(timeLeftInMillis(current)));
	}

	/**
	 * Extrapolates from average time per unit: 10000 ms elapsed at 20 of 100 gives 500 ms per unit
	 * times 80 left, plus 1, which is 40001 ms. At progress 0 it returns -1, which formatTime
	 * shows as empty text.
	 */
	private long timeLeftInMillis(int currentTime) {
		long result = -1;
		if (currentTime != 0) {
			long elapsed = System.currentTimeMillis() - mark;
			double speed = (double) elapsed / currentTime;
			double remaining = size - currentTime;
			long expected = (long) (speed * remaining);
			result = expected + 1;
		}
		return result;
	}

	private String formatTime(long millis) {
		return millis == -1 ? "" : timeFormatter.format(new Date(millis));
	}

	@Override
	public Component getParentComponent() {
		return this;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void checkCancelled() throws EUserCancelled {
		// Lets a task stop by throwing; the built-in Worker swallows EUserCancelled without an
		// error message.
		if (cancelled)
			throw new EUserCancelled();
	}

	@Override
	public void setCancelAction(Runnable action) {
		cancelAction = action;
	}

	public void cancelOperation() {
		// Only the flag is set here; the task keeps running until it checks it.
		cancelled = true;

		if (cancelAction != null) {
			// Runs the cancel action later on the event dispatch thread, after the current event
			// finishes.
			SwingUtilities.invokeLater(cancelAction);
		}
	}

	@Override
	public void closeWindow() {
		cancelOperation();
	}

	/**
	 * Detaches the dialog from the worker before hiding and disposing it, so later events from
	 * that worker no longer reach it.
	 */
	class StopAction implements Runnable {
		@Override
		public void run() {
			if (worker != null)
				worker.removePropertyChangeListener(ProgressDialog.this);
			setVisible(false);
			dispose();
		}
	}

	public void runWork(final IPIRunnable runnable) {
		runWork(new Worker(runnable));
	}

	public void runWork(final SwingWorker<?, ?> workerToRun) {
		// The listener is attached before the worker starts so no state change is missed; the
		// dialog is shown only after execution begins.
		worker = workerToRun;
		worker.addPropertyChangeListener(this);
		SwingWorkerExecutor.execute(worker);
		setVisible(true);

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// SwingWorker fires "state" itself; PENDING and STARTED show the wait cursor and DONE
		// restores it and closes the dialog. "size", "progress" and "info" carry values that are
		// converted through toString, so any type whose text parses as an integer works for the
		// first two.
		if ("state".equals(evt.getPropertyName())) {

			if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())
					|| SwingWorker.StateValue.PENDING.equals(evt.getNewValue()))
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
				setCursor(Cursor.getDefaultCursor());
				getStopAction().run();
			}
		} else if ("size".equals(evt.getPropertyName())) {
			setSize(Integer.valueOf(evt.getNewValue().toString()));
		} else if ("progress".equals(evt.getPropertyName())) {
			setProgress(Integer.valueOf(evt.getNewValue().toString()));
		} else if ("info".equals(evt.getPropertyName())) {
			setProcessedInfo(evt.getNewValue().toString());
		}
	}

	@Override
	public void update(Graphics g) {
		super.update(g);
		if (procInfo != null) {
			setProcessedInfo(procInfo.getText());
			pack();
		}
	}

	/**
	 * Shows the normal cursor over the Cancel button while the dialog shows the wait cursor, then
	 * restores the cursor saved on entry.
	 */
	class ButtonMouseListener extends MouseAdapter {

		private Cursor cursor;

		public void mouseEntered(MouseEvent e) {
			cursor = getCursor();
			setCursor(Cursor.getDefaultCursor());
		}

		public void mouseExited(MouseEvent e) {
			setCursor(cursor);
		}
	}

	/**
	 * Factory for the closing action run on DONE; subclasses can override it.
	 */
	protected StopAction getStopAction() {
		return new StopAction();
	}

	/**
	 * Wraps an IPIRunnable so it reports to this dialog and its failures are shown to the user.
	 */
	private class Worker extends SwingWorker<Void, Void> {

		private final IPIRunnable runnable;

		public Worker(final IPIRunnable runnable) {
			this.runnable = runnable;
		}

		@Override
		protected Void doInBackground() throws Exception {
			// The runnable's class loader is the context class loader during run and is restored
			// afterwards even on failure. EUserCancelled ends the task silently.
			try {
				ClassLoader oldClassLoader = Thread.currentThread()
						.getContextClassLoader();
				try {
					// run with the runnable's class loader as context class loader
					Thread.currentThread().setContextClassLoader(
							runnable.getClass().getClassLoader());
					runnable.run(ProgressDialog.this);
				} finally {
					Thread.currentThread().setContextClassLoader(
							oldClassLoader);
				}

			} catch (EUserCancelled ignore) {
			} catch (Throwable ex) {
				// Any other failure beeps and shows an error message with the exception; the
				// worker still completes normally so DONE closes the dialog.
				Toolkit.getDefaultToolkit().beep();
				MsgBox.showErrorMessage(ProgressDialog.this,
						"Ошибка при выполнении операции", ex);
			}
			return null;
		}
	}

}
