/*
 * Shows a report text in a read-only window and lets the user save it to a file or close the
 * window. The constructor copies the buffer's current text into the text area and lays out the
 * Save and Cancel buttons. On Save, actionPerformed writes the buffer as it is at that moment, in
 * the cp1251 encoding, to the chosen file, then closes the window and confirms. Cancel only
 * reports the cancellation and closes.
 */
package com.priretec.courier.action.handlers.util;

import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.priretec.core.Log;

public class TextComponentFrame extends JFrame implements ActionListener {

	private static final long serialVersionUID = 8165624569733819653L;
	public static final int DEFAULT_WIDTH = 500;
	public static final int DEFAULT_HEIGHT = 600;

    private final JPanel southPanel = new JPanel();
    private final JPanel buttonPane = new JPanel();
    private final JButton saveButton = new JButton("Сохранить");
    private final JButton cancelButton = new JButton("Отмена");
    
	private StringBuffer sb;
	private String fileName;

	public TextComponentFrame(StringBuffer sb, String fileName) {
	
		this.sb = sb;
		this.fileName = fileName;
	
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();

		setTitle("Отчет по конфигурации");
		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		// Centres the frame; on a 1920x1080 screen x = (1920 - 500) / 2 = 710 and y = (1080 - 600)
		// / 2 = 240.
		int x = (screenSize.width - getWidth()) / 2;
		int y = (screenSize.height - getHeight()) / 2;
		setLocation(x, y);

		JTextArea textArea = new JTextArea(15, 40);
		textArea.append(sb.toString());

		textArea.setEditable(false);
		// Moves the caret to the start so the view opens at the top of the text.
		textArea.setCaretPosition(0);

		JScrollPane scrollPane = new JScrollPane(textArea);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		southPanel.add(cancelButton);

        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(saveButton);
        buttonPane.add(Box.createRigidArea( new Dimension(10,10)));
		// cancelButton was already added to southPanel; adding it here moves it, because a Swing
		// component has only one parent.
		buttonPane.add(cancelButton);
      
		Container contentPane = getContentPane();
		contentPane.add(scrollPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == saveButton) {
			
			JFileChooser fc = new AdvancedFileChooser("Сохранить файл");
			// showSaveDialog switches the type to a save dialog anyway, and the custom approve
			// text set next remains.
			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			fc.setApproveButtonText("Сохранить");

			File dir = new File(System.getProperty("user.dir"));

			// Proposes fileName as the file name, starting in the working directory.
			fc.setSelectedFile(new File(this.fileName));
			fc.setCurrentDirectory(dir);

			int returnVal = fc.showSaveDialog(TextComponentFrame.this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();

				try {
					try {
                        // FileOutputStream replaces an existing file without asking. It throws
                        // FileNotFoundException when the path cannot be opened or created, for
                        // example when it is a directory.
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath()), "cp1251"));
						try {
							bw.write(sb.toString());
							bw.flush();
							bw.close();
						} catch (IOException ex) {
							String msg = "Ошибка записи в файл:"+ex.getLocalizedMessage();
							Log.error(msg, ex);
							try {
								bw.close();
							} catch (IOException ignored) {
							}
							MsgBox.showErrorMessage(msg, ex);
							return;
						}

					} catch (UnsupportedEncodingException ex) {
						String msg = "Применена неподдерживаемая кодировка:"+ex.getLocalizedMessage();
						Log.error(msg, ex);
						MsgBox.showErrorMessage(msg, ex);
						return;
					}
				} catch (FileNotFoundException ex) {
					String msg = "Файл не найден:"+ex.getLocalizedMessage();
					Log.error(msg, ex);
					MsgBox.showErrorMessage(msg, ex);
					return;
				} 
				
				// The frame is disposed before the confirmation appears, so the message box
				// outlives its parent.
				this.setVisible(false);
				this.dispose();

				JOptionPane.showMessageDialog(TextComponentFrame.this,
						"Файл сохранен:"+file.getAbsolutePath() , "Сохранение файла",
						JOptionPane.PLAIN_MESSAGE);
			}
		}else if (e.getSource() == cancelButton) {
			JOptionPane.showMessageDialog(TextComponentFrame.this,
					"Просмотр отменен", "Отмена действия",
					JOptionPane.PLAIN_MESSAGE);
			this.setVisible(false);
			this.dispose();
		}
	}
}
