/*
 * Downloads one update file over HTTP from the server, port and exchange point in the inherited
 * context, resuming a partial local copy when the server allows byte ranges. download builds the
 * URL and opens a URLConnection, through the inherited proxy when the context enables one. If a
 * non-empty local file is shorter than the remote one and the server sends Accept-Ranges, it
 * replaces that connection with a JDK-internal HttpURLConnection carrying a Range header.
 * pumpStreams then copies the body, appending or overwriting according to the reply status.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.si.transport.ITransportListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

import sun.net.www.protocol.http.HttpURLConnection;

public class UpdateHTTPTransport extends AbstractUpdateTransport<HTTPAccessContext>
{

    public void connect(String password)throws Exception
    {
    }

    public void disconnect()throws Exception
    {
        super.disconnect();
        // Clears the JVM-wide http.proxySet property after the inherited disconnect.
        System.getProperties().put("http.proxySet", "false");
    }

    /**
     * Listener registration is ignored by this transport.
     */
    public void addTransportListener(ITransportListener listener)
    {
    }

    public void removeTransportListener(ITransportListener listener)
    {
    }

    public String getSourceDir()
    {
        return context.getExchangePoint();
    }

    @Override
    public HTTPAccessContext getDefaultContext()
    {
        HTTPAccessContext accessContext = new HTTPAccessContext();
        accessContext.setDefaults();

        return accessContext;
    }

    public void download(String sourceDir, String fname, File targetDir, boolean deleteFile)throws Exception
    {
        String connectString;
        if (context.getServerAddress().trim().toLowerCase().startsWith("http://"))
        {
            connectString = context.getServerAddress().trim() + ":" + context.getServerPort()
                    + (context.getExchangePoint().equals("") ? "/" : "/" + context.getExchangePoint() + "/") + fname;
        }
        else
        {
            connectString = "http://" + context.getServerAddress().trim() + ":" + context.getServerPort()
                    + (context.getExchangePoint().equals("") ? "/" : "/" + context.getExchangePoint() + "/") + fname;
        }

        URL url = new URL(connectString);

        URLConnection conn;
        if (context.isUseProxy())
        {
            conn = url.openConnection(proxy);
        }
        else
        {
            conn = url.openConnection();
        }

        conn.setConnectTimeout(context.connectionTimeOut * 1000);
        conn.setReadTimeout(context.readTimeOut * 1000);
        conn.setUseCaches(false);

        File file = new File(targetDir, fname);

        boolean append = false;
        if (file.exists() && file.isFile() && (file.length() > 0))
        {
            // Server supports ranges: reopen the connection and request only the missing tail
            if (conn.getHeaderField("Accept-Ranges") != null && file.length() < conn.getContentLength())
            {
                ((HttpURLConnection) conn).disconnect();

                // Reading the header above already sent a request on the first connection, which
                // is dropped here. The replacement is built directly so a Range header can be set
                // before it connects.
                if (context.isUseProxy())
                {
                    conn = new HttpURLConnection(url, proxy);
                }
                else
                {
                    conn = new HttpURLConnection(url, context.getServerAddress().replace("http://", "").trim(), context.getServerPort());
                }

                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setConnectTimeout(context.connectionTimeOut * 1000);
                conn.setReadTimeout(context.readTimeOut * 1000);
                conn.setUseCaches(false);

                ((HttpURLConnection) conn).setRequestProperty("Range", "bytes=" + file.length() + "-");
                // Requests bytes from the local length onward; a 400-byte file sends Range:
                // bytes=400- and the rest is appended.
                append = true;
            }
        }

        try
        {
            conn.connect();
            // The cast is reached only when append is true, that is, on the replacement
            // connection. Any status other than 206 Partial Content means the full body came back,
            // so the file is overwritten instead.
            if (append && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
            {
                append = false;
            }
            InputStream is = conn.getInputStream();
            try
            {
                // For a 206 reply this is the length of the missing tail, for example 600 of 1000
                // bytes.
                getProgressIndicator().setSize(conn.getContentLength());

                FileOutputStream os = new FileOutputStream(file, append);
                try
                {
                    pumpStreams(is, os, fname, getProgressIndicator());
                }
                finally
                {
                    os.close();
                }
            }
            finally
            {
                is.close();
            }
        }
        catch (ProtocolException ex)
        {
            // A protocol error is rethrown with an added hint to check the proxy settings, keeping
            // the original exception as the cause.
            throw new Exception(ex.getMessage() + "\nВозможно указаны неверные настройки PROXY сервера в настройках доступа!",ex);
        }
    }

}
