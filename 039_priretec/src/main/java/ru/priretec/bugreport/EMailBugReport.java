/*
 * Holds the text and attachment of one bug report and mails them in a single call. Callers fill
 * target, desc, comment and debugFile through the setters, often from the bean dialog, and then
 * call send. send reads the default mail config, builds a two-part message of plain text plus a
 * zip of the debug file, and hands it to Transport. The zip goes to a temporary file that is
 * deleted after the send, whether the send succeeded or threw.
 */
package ru.priretec.bugreport;

import com.priretec.util.StreamPump;
import com.priretec.util.Utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import ru.priretec.notify.transport.EMailConfig;

/**
 * Отчёт об ошибке. Это не stateable компонента. Выполняет следующие операции:
 * 1. Ввод информации об ошибке
 * 2. Send - отсылка введённой информации с приложением к ней архивированного файла
 * с отладочной информацией (debugFile)
 */
public class EMailBugReport {

	/**
	 * Must be set before send, because its parsed addresses become the TO recipients; a null
	 * target fails at setRecipients before anything is sent.
	 */
	private EMailSendTarget target;
	private String desc;	
	private String comment;
	/**
	 * Set only by the constructor and no setter exists, so it stays fixed for the report's life.
	 * Its error description forms the third section of the body text.
	 */
	private Throwable cause;		
	/**
	 * Must name a readable file before send; it is stored in the zip under its own file name.
	 */
	private File debugFile;
	
	public EMailBugReport(String _desc, Throwable _cause) {
		desc = _desc;
		cause = _cause;
	}
	
	public void setTarget(EMailSendTarget _target) {
		target = _target;
	}
	
	public EMailSendTarget getTarget() {
		return target;
	}
	
	public void setDesc(String _desc) {
		desc = _desc;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public void setComment(String _comment) {
		comment = _comment;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setDebugFile(File _debugFile) {
		debugFile = _debugFile;
	}

	public File getDebugFile() {
		return debugFile;
	}
	
	/**
	 * Отсылает email с текстом описания и файлом.
	 * @throws Exception
	 */
	public void send() throws Exception {
		EMailConfig config = EMailConfig.getDefaultConfig();
		MimeMessage msg = config.getMessageTemplate("smtp");
		msg.setRecipients(Message.RecipientType.TO, target.getAddresses());
		msg.setSubject("Bug report about SAMPLE APP");
		msg.setSentDate(new Date());
		
		Multipart mp = new MimeMultipart();
        MimeBodyPart mbp = new MimeBodyPart();
		// The three sections are split by lines of three dashes. A null desc or comment is
		// concatenated as the word null, e.g. desc "Crash" and comment null give
		// "Crash\n---\nnull\n---\n" followed by the error text.
		String text = desc + "\n---\n" + comment + "\n---\n" + Utility.getErrorDescription(cause);
		mbp.setText(text);
		mp.addBodyPart(mbp);
		
		// zip файл
		File tmp = File.createTempFile("tmp", ".zip");
        try {        
            FileInputStream in = new FileInputStream(debugFile);
            try {
                ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
                zos.setMethod(ZipOutputStream.DEFLATED);
                zos.setLevel(Deflater.BEST_COMPRESSION);
                zos.putNextEntry(new ZipEntry(debugFile.getName()));            
                try {
                    StreamPump.pumpStreams(in, zos);
                } finally {
                    // The zip stream must be closed before the attachment is built, so that the
                    // entry and the zip directory are fully written to tmp when Transport reads
                    // the file.
                    zos.close();
                }
            }   
            finally
            {
                in.close();
            }
                  
            mbp = new MimeBodyPart();
            // ZippedFileDataSource fixes the attachment's content type as application/zip.
            mbp.setDataHandler(new DataHandler(new ZippedFileDataSource(tmp)));
            mbp.setFileName(debugFile.getName() + ".zip");
            mp.addBodyPart(mbp);
            msg.setContent(mp);
            
            Transport.send(msg);
        }
        finally
        {
            // Runs whether Transport.send returns or throws, so the temp file never outlives the
            // call; the boolean result of delete is ignored.
            tmp.delete();
        }
	}
    
    /**
     * Overrides only the content type, which FileDataSource would otherwise look up from the file
     * name.
     */
    static class ZippedFileDataSource extends FileDataSource {
        ZippedFileDataSource(File f) {super(f);}
        @Override
        public String getContentType() {return "application/zip";}
    }

}
