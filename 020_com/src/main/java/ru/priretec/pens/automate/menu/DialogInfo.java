/*
 * Shows a small information window with one bold label. The constructor stores the title and
 * message and calls createFrame, which builds the label, sizes and centres the frame and makes it
 * visible, so creating the object already displays it.
 */
package ru.priretec.pens.automate.menu;

import com.priretec.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class DialogInfo extends JFrame {

	public String message;
	public String title;
	public boolean flag;
	public Label text;

	public DialogInfo(String newTitle, String newMessage) {
		// createFrame replaces the title passed to super by calling setTitle(title).
		super("Комита отчет JE.");
		title = newTitle;
		message = newMessage;
		createFrame();
	}

	private void createFrame() {
		String iconPath = "com/priretec/courier/image/ccje.gif";
		Image icon = UITools.loadImageIcon(iconPath).getImage();
		setIconImage(icon);
		setTitle(title);
		JPanel pane1Text = new JPanel(new BorderLayout());
		text = new Label(message);
		pane1Text.add(text, BorderLayout.CENTER);
		Font itog = new Font("Dialog", Font.BOLD, 12);
		text.setFont(itog);
		getContentPane().add(BorderLayout.CENTER, pane1Text);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		pack();
		// The fixed 300 by 100 size overrides whatever pack computed.
		setSize(300, 100);
		final int width = getSize().width;
		final int height = getSize().height;
		// Centres the frame: on a 1920 by 1080 screen the top-left corner lands at 810, 490.
		setLocation(
			screenSize.width / 2 - width / 2,
			screenSize.height / 2 - height / 2);

		show();

	}

	public static void main(String[] args) {
		// create frame without any controls
		DialogInfo jd = new DialogInfo("Название окна", "Текст сообщение");
		// The window stays on screen while this loop prints, and dispose then closes it.
		for (int i = 0; i < 100000; i++) {
			 System.out.println("1");
		}
		jd.dispose();
	}

}
