package com.priretec.courier.si.transport.update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.camel.component.file.remote.ext.FTPClientExt;
import org.apache.camel.component.file.remote.ext.connectors.DefaultConnector;
import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPReply;

import ru.priretec.core.Log;

public class UpdateFTPTransport extends AbstractUpdateTransport<FTPAccessContext>
{
    
    /**
     * Empty, because each download call opens and closes its own connection.
     */
    public void connect(String password)throws Exception
    {
    }

    public String getSourceDir()
    {
        return context.getExchangePoint();
    }

    @Override
    public FTPAccessContext getDefaultContext()
    {
        FTPAccessContext accessContext = new FTPAccessContext();
        accessContext.setDefaults();
        return accessContext;
    }

    public void download(String sourceDir, String fname, File targetDir, boolean deleteFile)throws Exception
    {
        String connectString;
        if (context.getServerAddress().trim().toLowerCase().startsWith("ftp://"))
        {
            connectString = context.getServerAddress().trim() + ":" + context.getServerPort()
                    + (context.getExchangePoint().equals("") ? "/" : "/" + context.getExchangePoint() + "/") + fname;
        }
        else
        {
            connectString = "ftp://" + context.getServerAddress().trim() + ":" + context.getServerPort()
                    + (context.getExchangePoint().equals("") ? "/" : "/" + context.getExchangePoint() + "/") + fname;
        }
        
        File file = new File(targetDir, fname);
        
        boolean append = false;
        // A non-empty regular file of the same name counts as an earlier partial download, while a
        // missing or empty file takes the plain URL path below.
        if (file.exists() && file.isFile() && (file.length() > 0))
        {
            // A partially downloaded file exists: resume via FTP client with restart offset
            Log.info("Resume");
            append = true;
            
            if (context.getServerAddress().trim().toLowerCase().startsWith("ftp://"))
            {
                connectString = context.getServerAddress().trim() + ":" + context.getServerPort()
                        + (context.getExchangePoint().equals("") ? "/" : "/" + context.getExchangePoint() + "/") + fname;
            }
            else
            {
                connectString = "ftp://" + context.getServerAddress().trim() + ":" + context.getServerPort()
                        + (context.getExchangePoint().equals("") ? "/" : "/" + context.getExchangePoint() + "/") + fname;
            }
            
            Log.info("Connection string=" + connectString);
            FTPClientExt ftp = new FTPClientExt();
            if (context.isUseProxy())
            {
                String proxyString = "http://" + context.getProxyUser() + ":" + context.getProxyPassword()
                        + "@" + context.getProxyServerAddress() + ":" + context.getProxyServerPort();
                ftp.setProxy(proxyString);
                Log.info("Proxy string=http://" + context.getProxyUser() + ":***@"
                        + context.getProxyServerAddress() + ":" + context.getProxyServerPort());
            }
            
            // Captures the FTP command and reply exchange in an in-memory buffer rather than on
            // the console.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
            ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(baos)));
            
            // Context timeouts are in seconds and the client expects milliseconds, so 30 becomes
            // 30000.
            ftp.setConnectTimeout(context.getConnectionTimeOut() * 1000);
            
            // The connector takes the proxy the client already parsed, so setProxy has to run
            // before this line.
            ftp.setConnector(new PriretecDefaultConnector(ftp.getProxy()));
            
            String connectHost = context.getServerAddress().trim().replaceFirst("(?i)^ftp://", "");
            connectHost = connectHost.substring(connectHost.lastIndexOf("@") + 1);
            ftp.connect(connectHost, context.getServerPort());
            Log.info("Connected!");
            
            // Checks the server greeting, and a reply other than 2xx closes the socket and aborts
            // before login.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()))
            {
                ftp.disconnect();
                throw new Exception("FTP server refused connection.");
            }
            
            String login = "anonymous";
            String pass = "";
            
            String hostname = context.getServerAddress().trim();
            
            // Credentials may be embedded in the server address as user:pass@host
            if (hostname.indexOf("@") != -1)
            {
                String temp = hostname.substring(0, hostname.indexOf("@")).replace("ftp://", "");
                
                if (temp.indexOf(":") != -1)
                {
                    login = temp.substring(0, temp.indexOf(":"));
                    pass = temp.substring(temp.indexOf(":") + 1);
                }
                else
                {
                    login = temp;
                }
            }
            
            // A refused login still sends logout, and the finally block disconnects even if logout
            // throws.
            if (!ftp.login(login, pass))
            {
                try
                {
                    ftp.logout();
                }
                finally
                {
                    ftp.disconnect();
                }
                throw new Exception("Login failed.");
            }
            FileOutputStream os = null;
            InputStream is = null;
            
            try
            {
                // Binary mode keeps archive bytes unchanged, and passive mode makes the client
                // open the data connection.
                ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
                
                ftp.enterLocalPassiveMode();
                // Opened in append mode so bytes sent from the restart point land after the
                // existing ones; for example, a 1000-byte local file sets offset 1000 and the
                // server sends from byte 1000 on.
                os = new FileOutputStream(file, true);
                
                ftp.setRestartOffset(file.length());
                is = ftp.retrieveFileStream(context.getExchangePoint() + "/" + fname);
                // A null stream means the server did not start the transfer, and the reply code
                // goes into the message.
                if (is == null)
                {
                    throw new Exception("Retrieve failed: " + ftp.getReplyCode());
                }
                else
                {
                    pumpStreams(is, os, fname, getProgressIndicator());
                    // The data stream has to be closed before completePendingCommand reads the
                    // final transfer reply, and setting it to null stops the finally block from
                    // closing it a second time.
                    is.close();
                    is = null;
                    if (!ftp.completePendingCommand())
                    {
                        throw new Exception("Transfer failed: " + ftp.getReplyCode());
                    }
                }
                
                ftp.logout();
            }
            finally
            {
                // Cleanup runs on every exit, and an IOException from disconnect is swallowed so
                // it cannot replace an exception already in flight.
                if (is != null)
                {
                    is.close();
                }
                
                if (os != null)
                {
                    os.close();
                }
                
                if (ftp.isConnected())
                {
                    try
                    {
                        ftp.disconnect();
                    }
                    catch (IOException ex)
                    {
                    }
                }
            }
        }
        else
        {
            Log.info("Connection string=" + connectString);
            // On a fresh download the JDK FTP URL handler performs login and transfer, going
            // through the inherited proxy when the context asks for one.
            URL url = new URL(connectString);
            URLConnection uc;
            if (context.isUseProxy())
            {
                Log.info("Proxy string=" + proxy.address());
                uc = url.openConnection(proxy);
            }
            else
            {
                uc = url.openConnection();
            }
            
            Log.info("Connected!");
            
            uc.setConnectTimeout(context.connectionTimeOut * 1000);
            uc.setReadTimeout(context.readTimeOut * 1000);
            
            uc.connect();
            InputStream is = uc.getInputStream();
            // The content length is -1 when the server reports no size.
            getProgressIndicator().setSize(uc.getContentLength());
            
            FileOutputStream os = null;
            try
            {
                // append is still false on this path, so an empty leftover file is truncated and
                // written from the start.
                os = new FileOutputStream(file, append);
                pumpStreams(is, os, fname, getProgressIndicator());
            }
            finally
            {
                is.close();
                if (os != null)
                {
                    os.close();
                }
            }
        }
    }
    
    /**
     * Inner connector that reports proxy use from the outer transport's context rather than from
     * the proxy string, so it needs the enclosing instance.
     */
    class PriretecDefaultConnector extends DefaultConnector
    {
        public PriretecDefaultConnector()
        {
            super();
        }
        
        public PriretecDefaultConnector(String proxyString) throws MalformedURLException
        {
            super(proxyString);
        }
        
        public boolean isHaveProxy()
        {
            return context.isUseProxy();
        }
    }
}
