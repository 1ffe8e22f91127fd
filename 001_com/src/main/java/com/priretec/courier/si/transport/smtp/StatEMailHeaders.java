/*
 * Collects the mail header names as string constants: standard MIME and message-ID headers, plus
 * custom X- headers for a tax code and version.
 */
package com.priretec.courier.si.transport.smtp;

public class StatEMailHeaders
{
    public static final String X_MESSAGE_ID = "X-Message-ID";            
    public static final String MESSAGE_ID = "Message-ID";                                
    public static final String X_MAILER = "X-Mailer";      
    public static final String X_TAX_CODE = "X-Tax-Code";
    public static final String X_TAX_VERSION = "X-Tax-Version";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    public static final String CONTENT_LENGHT = "Content-Length";
    /**
     * Unlike the other constants this one is not final, so any code can reassign it.
     */
    public static String CONTENT_DISPOSITION = "Content-Disposition";        
    
}
