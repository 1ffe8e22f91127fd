/*
 * Wraps a native hash object for one algorithm. The constructor creates it from a provider
 * context, update calls feed data into it, getValue reads the result sized by getHashSize(), and
 * destroy releases it and zeroes the handle.
 */
package com.priretec.crypto.jca.provider.mscapi;

public final class MSHash
{
    /**
     * Set to 0 by destroy(); the other methods pass it to native code without checking it.
     */
    private int handle;
    


    private static native int CryptCreateHash(int provHandle, int algID);
    private static native void CryptDestroyHash(int handle);

    private static native void CryptHashData(int hashHandle, byte[] hash, int offset, int length);
    private static native int  CryptGetHashSize(int hashHandle);
    private static native void CryptGetHashValue(int hashHandle, byte[] hash, int offset);


    public MSHash(MSProviderContext ctx, MSCryptoAlg hashAlg)
    {
        this.handle = MSHash.CryptCreateHash(ctx.getHandle(), hashAlg.getID());
    }
    
    public void destroy()
    {
        // The check for 0 makes a second destroy() do nothing.
        if(this.handle != 0)
        {
            CryptDestroyHash(this.handle);
            this.handle = 0;
        }
    }
    
    public void update(byte b)
    {
        // Wraps the byte in a one-element array and reuses the range update.
        update(new byte[]{b},0,1);
    }

    public void update(byte[] buff, int offs, int len)
    {
        CryptHashData(this.handle,buff,offs,len);
    }

    public int getHashSize()
    {
        return CryptGetHashSize(this.handle);
    }
    
    public byte[] getValue()
    {
        // Allocates exactly getHashSize() bytes, so the value fills the array from offset 0.
        byte[] buf = new byte[getHashSize()];
        getValue(buf, 0);
        return buf;
    }

    public void getValue(byte[] buff, int offset)
    {
        CryptGetHashValue(this.handle,buff,offset);
    }
    
    
    public int getHandle()
    {
        return this.handle;
    }
}
