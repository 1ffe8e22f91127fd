/*
 * Writes each outgoing message as an .eml file into a per-route directory instead of handing it to
 * a mail transport. It reuses the parent's old-format header setup, then picks a file name from
 * the current time. getRouteDirForExchange builds the path exchangePoint/sender system
 * name/recipient system name and creates it if it is missing.
 */
package com.priretec.courier.format.legacy.exchange.oldformat.transport.smtp;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.mail.Message;
import javax.mail.Transport;

public class MNSJavaMailToFileTransport_OldFormat extends MNSJavaMailTransportPriretecReport_OldFormat {

    /**
     * Root of the exchange tree. It must be set through setExchangePoint before sendMessage,
     * because getRouteDirForExchange resolves every route path against it.
     */
    private File exchangePoint;

    private static final String EML_FILE_EXTENSION = ".eml";

    public MNSJavaMailToFileTransport_OldFormat() {
    }

    @Override
	public void sendMessage(Message msg, Org to, Transport mnsTranport, File fileOut, LocalOrg localOrg) throws Exception {
    	msg.saveChanges();
        setHeadersOldFormat(msg,fileOut);
        // The local organisation is passed as the sender, so the file lands in
        // exchangePoint/<local system name>/<recipient system name>.
        File senddir = getRouteDirForExchange(localOrg,to);
        long stamp = System.currentTimeMillis();
        File file = new File(senddir
        	,new StringBuilder(String.valueOf(stamp)).append(EML_FILE_EXTENSION).toString());
        // createNewFile returns false when the name already exists, so the stamp is bumped until a
        // free name is found. If 1000.eml is taken, the message goes to 1001.eml. Creating the
        // file here also reserves the name before the write starts.
        while (!file.createNewFile()) {
        	stamp++;
        	file = new File(senddir
        		,new StringBuilder(String.valueOf(stamp)).append(EML_FILE_EXTENSION).toString());
        }
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
        try {
      	  msg.writeTo(fos);
        } finally {
          fos.close();
        }
	}

    public void setExchangePoint(File exchangePoint) {
        this.exchangePoint = exchangePoint;
    }

    protected File getRouteDirForExchange(Org from, Org to) {
        File result,dir;
        dir = new File(exchangePoint, from.getSystemName());
        result = new File(dir, to.getSystemName());
        if (!result.exists()) {
        	result.mkdirs();
        }
        return result;
    }

}
