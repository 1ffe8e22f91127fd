/*
 * Shows a text buffer read-only in a 500 by 600 window centred on the screen, and lets the user
 * save it to a file or close the window. The text is copied into the text area once at
 * construction, but saving writes the buffer as it stands at the moment of the click. The frame
 * handles both buttons in its own actionPerformed and tells them apart by event source.
 */
package com.priretec.courier.action.handlers.util;

import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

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

public class TextComponentFrame extends JFrame implements ActionListener
{
    public     static final int       DEFAULT_WIDTH = 500;
    public     static final int       DEFAULT_HEIGHT = 600;
    private    final        JPanel    southPanel  = new JPanel();
    private    final        JPanel    buttonPane = new JPanel();
    private    final        JButton   saveButton  = new JButton("Сохранить");
    private    final        JButton   cancelButton = new JButton("Отмена");
    /**
     * Shown at construction and written out again on save.
     */
    private    StringBuffer sb;
    /**
     * Preselected as the file name in the save chooser.
     */
    private    String       fileName;

    public TextComponentFrame(StringBuffer sb, String fileName)
    {
        this.sb       = sb;
        this.fileName = fileName;

        // получаем размеры экрана и положение окна
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();

        setTitle("Отчет по конфигурации");
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

        // Centres the window. On a 1920 by 1080 screen, x = (1920 - 500) / 2 = 710 and y = (1080 -
        // 600) / 2 = 240. A screen smaller than the window gives negative coordinates.
        int x = (screenSize.width - getWidth()) / 2;
        int y = (screenSize.height - getHeight()) / 2;
        setLocation(x, y);

        JTextArea textArea = new JTextArea(15, 40);
        textArea.append(sb.toString());
        textArea.setEditable(false);
        // Moves the caret back to the start so the view opens at the top of the appended text.
        textArea.setCaretPosition(0);

        JScrollPane scrollPane = new JScrollPane(textArea);

        getContentPane().add(scrollPane, BorderLayout.CENTER);

        saveButton.addActionListener(this);
        cancelButton.addActionListener(this);

        southPanel.add(cancelButton);

        // The horizontal glue pushes both buttons to the right edge, and a 10-pixel rigid area
        // separates them.
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(saveButton);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 10)));
        buttonPane.add(cancelButton);

        // поместим эту панель в нижней части окна
        Container contentPane = getContentPane();
        contentPane.add(scrollPane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.PAGE_END);

    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == saveButton) // Сохранение в файл
        {
            // Create a file chooser
            final JFileChooser fc = new JFileChooser("Сохранить файл");
            fc.setDialogType( JFileChooser.OPEN_DIALOG );
            fc.setApproveButtonText("Сохранить");


            File dir=new File(System.getProperty("user.dir"));
            fc.setSelectedFile(new File(fileName));
            // The chooser opens in the working directory with fileName preselected.
            fc.setCurrentDirectory( dir );

            int returnVal = fc.showSaveDialog( this );

            // If the user dismisses the chooser, nothing is written and the frame stays open.
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                File file = fc.getSelectedFile();
                boolean saved = false;

                try
                {
                    // The nested tries separate three failures: FileNotFoundException when the
                    // stream is opened, UnsupportedEncodingException if cp1251 is unavailable, and
                    // IOException while writing. Each is logged and also shown to the user.
                    try
                    {
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                                                            new FileOutputStream(file.getAbsolutePath()), "cp1251"));


                        try
                        {
                            bw.write(sb.toString());
                            bw.flush();
                            bw.close();
                            // saved becomes true only after write, flush and close all succeed, so
                            // the confirmation below appears only in that case.
                            saved = true;

                        }
                        catch(IOException ex)
                        {
                            Msg.logMessage( "Ошибка записи в файл:" + ex.getLocalizedMessage());
                            MsgBox.showErrorMessage( ex.toString(), ex);
                        }
                        finally
                        {
                            // Runs on every path, including after a write error; any exception
                            // from this close is ignored.
                            try
                            {
                                bw.close();
                            }
                            catch (IOException ignored)
                            {
                            }
                        }
                    }
                    catch (UnsupportedEncodingException ex)
                    {
                        Msg.logMessage( "Применена неподдерживаемая кодировка:" + ex.getLocalizedMessage());
                        MsgBox.showErrorMessage( ex.toString(), ex);
                    }
                }
                catch (FileNotFoundException ex)
                {
                    Msg.logMessage( "Файл не найден:"+ ex.getLocalizedMessage());
                    MsgBox.showErrorMessage( ex.toString(), ex);
                }
                // Once the user has approved a file, the frame is hidden and disposed whether or
                // not the write succeeded.
                setVisible(false); //you can't see me!
                dispose(); //Destroy the JFrame object

                // И сообщение об успешном выполнении операции
                if (saved)
                    JOptionPane.showMessageDialog(this,
                                                  "Файл сохранен:" + file.getAbsolutePath(),
                                                  "Сохранение файла",
                                                  JOptionPane.PLAIN_MESSAGE);
            }
        }

        else if (e.getSource() == cancelButton)
        {
            // Cancel shows a notice and then disposes the frame without saving anything.
            JOptionPane.showMessageDialog(this,
                                          "Просмотр отменен",
                                          "Отмена действия",
                                          JOptionPane.PLAIN_MESSAGE);
            setVisible(false); //you can't see me!
            dispose(); //Destroy the JFrame object
        }
    }
}
