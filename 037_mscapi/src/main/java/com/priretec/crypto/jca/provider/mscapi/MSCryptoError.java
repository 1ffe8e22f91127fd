/*
 * Carries a native error code together with a message built from a localized text key and the
 * system's description of that code. Callers read the code back through getErrorCode().
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.security.ProviderException;

public class MSCryptoError extends ProviderException
{
    private static final long serialVersionUID = 3331829830581016559L;

    public static final int ERROR_CANCELLED = 0x000004C7;  // 1223 decimal

    public static final int E_NOTIMPL                                =   -2147467263; //  0x80004001L
    
    /* CryptVerifySignature */
    public static final int NTE_BAD_SIGNATURE =   -2146893818;
    
    /* General */
    public static final int NTE_BAD_FLAGS         =  -2146893815 ;
    
    /* STREAM */
    public static final int CRYPT_E_HASH_VALUE  = -2146889721;
    public static final int CRYPT_E_STREAM_INSUFFICIENT_DATA = -2146889711; 


    
    private int errcode;

    protected MSCryptoError(int sysError, String msg)
    {
        // The message reads: localized text for msg, then ": ", then the system text with its
        // code.
        super(Messages.getMessage(msg) + ": " + getSystemMessage(sysError));
        this.errcode = sysError;
    }

    private MSCryptoError(int sysError, String msg, String text)
    {
        super(Messages.getMessage(msg,text) + ": " + getSystemMessage(sysError));
        this.errcode = sysError;
    }

    MSCryptoError(String msg)
    {
        // Plain-message form, where errcode keeps its default of 0.
        super(msg);
    }
    

    
    public int getErrorCode()
    {
        return errcode;
    }

    // system message text followed by the error code (decimal or hex)
    private static String getSystemMessage(int n)
    {
        String sys;
        // Codes from 0 to 0xFFFF print in decimal, all others as unsigned hex. For example,
        // ERROR_CANCELLED gives "1223", while NTE_BAD_SIGNATURE, which is negative as an int,
        // gives "0x80090006".
        if (n >= 0 && n <= 0x0000ffff)
        {
            sys = Integer.toString(n);
        }
        else
        {
            sys = "0x" + Long.toString(n & 0xffffffffL, 16);
        }
        // Without native text the result is the code alone; with it, the result is the trimmed
        // text followed by the code in parentheses.
        String msg = nativeGetSystemMessage(n);
        if (msg == null)
        {
            return sys;
        }
        else
        {
            return msg.trim() + " (" + sys + ')';
        }
    }

    private static native String nativeGetSystemMessage(int errcode);

}
