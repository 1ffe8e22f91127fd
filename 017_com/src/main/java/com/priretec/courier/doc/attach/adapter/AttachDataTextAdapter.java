/*
 * Keeps a text attachment's content in memory and maps it onto the FileName parameter. Setting
 * FileName stores the value as the text and puts the "Text" marker in the parameter map, while
 * reading FileName loads the text from the repository on first use. attachText caches the content
 * and attachTextChange marks it as edited, and every call on this instance shares both. Before a
 * save, edited text is written UTF-8 encoded to a temporary file that becomes the attachment's
 * external data. writeData instead sends streamed content straight to the repository.
 */
package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachTypes;
import com.priretec.util.StreamPump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.sql.SQLException;

public class AttachDataTextAdapter extends AttachDataAdapter {

    /**
     * Marker stored in the FileName parameter in place of the content; it is also the prefix of
     * the temporary file made in beforeSaveData.
     */
    private final static String TEXT = "Text";
    
    public static final String CHARSET_UTF = "UTF8";
    public static final String CHARSET_WINDOWS = "Windows-1251";

    private final static AttachParam[] PARAMS = new AttachParam[] { 
        AttachParam.getParam(AttachParams.FileName),
        AttachParam.getParam(AttachParams.Comment),
    };

    /**
     * Cached content; null means not loaded yet, so the next FileName read or readData call
     * fetches it.
     */
    private String attachText;
    /**
     * Set by setAttachText; cleared by writeData, by beforeSaveData when external data exists, and
     * by readData when it returns 0.
     */
    private boolean attachTextChange;
    
    @Override
    protected AttachParam[] getDefaultParams() {
        return PARAMS;
    }

    @Override
    public String[] getAttachTypes() {
        return new String [] { AttachTypes.Text.name() };
    }

    /**
     * The name and enum overloads resolve the param with findParam, then use the AttachParam form.
     */
    @Override
    public Object getParam(AttachData attachData, String param) throws IllegalArgumentException {
        return getParam( attachData, findParam( param ) );
    }

    @Override
    public Object getParam(AttachData attachData, AttachParams param) throws IllegalArgumentException {
        return getParam( attachData, findParam( param ) );
    }

    @Override
    public Object getParam(AttachData attachData, AttachParam param)
            throws IllegalArgumentException {
        Object result;
        
        // For FileName this returns the text content rather than a file name, loading it first if
        // nothing is cached.
        if ( AttachParams.FileName.name().equals( param.getSystemName() ) ) {
            loadAttachText( attachData );
            
            result = this.attachText;
        } else {
            result = PARAMS_TOOLS.getParam(attachData, param);
        }
        
        return result;
    }
    
    @Override
    public String getTextParam(AttachData attachData, String param) throws IllegalArgumentException {
        return getTextParam( attachData, findParam( param ) );
    }

    @Override
    public String getTextParam(AttachData attachData, AttachParams param) throws IllegalArgumentException {
        return getTextParam( attachData, findParam( param ) );
    }

    @Override
    public String getTextParam(AttachData attachData, AttachParam param) throws IllegalArgumentException {
        String result;
        
        if ( AttachParams.FileName.name().equals( param.getSystemName() ) ) {
            loadAttachText( attachData );
            
            result = attachText;
        } else {
            result = PARAMS_TOOLS.getTextParam(attachData, param);
        }
        
        return result;
    }
    
    private void loadAttachText( AttachData attachData ) {
        // Loads only when the cache is empty, so text set by setAttachText is never replaced by
        // stored data.
        if (this.attachText == null) {
            try {
                // Given a null stream, this adapter's readData only fills attachText. SQL and IO
                // failures are rethrown as IllegalArgumentException so the getters keep their
                // signatures.
                attachData.readData(null);
            } catch (SQLException e) {
                throw new IllegalArgumentException( e );
            } catch (IOException e) {
                throw new IllegalArgumentException( e );
            }
        }
    }
    
    @Override
    public void setParam(AttachData attachData, String param, Object value) throws IllegalArgumentException {
        this.setParam( attachData, findParam(param), value );
    }
    
    @Override
    public void setParam(AttachData attachData, AttachParams param, Object value) throws IllegalArgumentException {
        this.setParam( attachData, findParam(param), value );
    }

    @Override
    public void setParam(AttachData attachData, AttachParam param, Object value) throws IllegalArgumentException {

        Object paramValue = value;
        
        // The value becomes the content (Integer 5 becomes "5"; null clears it but still marks it
        // changed), and the map receives the "Text" marker instead.
        if ( AttachParams.FileName.name().equals( param.getSystemName() ) ) {
            setAttachText( ( value != null ) ? String.valueOf(value) : null );
            paramValue = TEXT;
        }

        PARAMS_TOOLS.setParam(attachData, param, paramValue );
    }

    @Override
    public Object setTextParam(AttachData attachData, String param, String text) throws IllegalArgumentException {
        
        return setTextParam( attachData, findParam(param), text );
    }

    @Override
    public Object setTextParam(AttachData attachData, AttachParams param, String text) throws IllegalArgumentException {
        
        return setTextParam( attachData, findParam(param), text );
    }

    @Override
    public Object setTextParam(AttachData attachData, AttachParam param, String text) throws IllegalArgumentException {

        String paramValue = text;
        
        // Same mapping as setParam; the returned value is what PARAMS_TOOLS gives back for the
        // marker, not the text.
        if ( AttachParams.FileName.name().equals( param.getSystemName() ) ) {
            setAttachText( text );
            paramValue = TEXT;
        }

        return PARAMS_TOOLS.setTextParam(attachData, param, paramValue );
    }
    
    @Override
    public void beforeSaveData(AttachData attachData) throws SQLException, IOException {

        URI uriData = attachData.getUriExternalData();
        
        boolean emptyData = (uriData == null) || uriData.toString().isEmpty();
        
        // Unchanged text with external data present: the marker is restored and the cache dropped,
        // so the next read reloads it. With no external data and no edit, nothing happens.
        if ( !emptyData && !this.attachTextChange ) {
            PARAMS_TOOLS.setParam(attachData, AttachParams.FileName, TEXT );

            this.attachText = null; 
            this.attachTextChange = false;
            
        } else if (this.attachTextChange) {

            // Null text is saved as an empty file; a Cyrillic letter takes two UTF-8 bytes.
            byte[] bytes = ( attachText != null ) ? attachText.getBytes( CHARSET_UTF ) : new byte[0];
            ByteArrayInputStream inputStream = new ByteArrayInputStream( bytes );
            
            File file = File.createTempFile( TEXT, "txt" );
            
            FileOutputStream outputStream = new FileOutputStream( file );
            
            StreamPump.pumpStreams( inputStream, outputStream );
            
            outputStream.close();
            
            // attachTextChange is not cleared here, so a later beforeSaveData writes the text out
            // again.
            attachData.setUriExternalData( file.toURI() );
            attachData.setRemoveSource(true);
        }
    }
    
    @Override
    public long readData(AttachData attachData, OutputStream outputStream) throws SQLException,IOException {
        
        // The stored bytes are decoded as UTF-8.
        if (this.attachText == null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            REPOSITORY.readData( attachData, baos );
            
            this.attachText = new String( baos.toByteArray(), CHARSET_UTF );
        }
        
        // The copy sent to the stream is encoded with the platform default charset, and this path
        // leaves attachTextChange unchanged.
        if ( this.attachText != null && outputStream != null ) {

            byte[] bytes = this.attachText.getBytes();
        
            ByteArrayInputStream inputStream = new ByteArrayInputStream( bytes ); 
        
            StreamPump.pumpStreams( inputStream, outputStream );
        
            return bytes.length;
        }

        // Reached with a null stream, as loadAttachText passes, or with null text.
        this.attachTextChange = false;

        return 0;
    }
    
    @Override
    public long writeData(AttachData attachData, InputStream inputStream, long length) throws SQLException,IOException {
        
        long result = 0;
        
        // A null stream writes nothing and returns 0.
        if (inputStream != null) {

            ByteArrayOutputStream   baos = new ByteArrayOutputStream();
            StreamPump.pumpStreams( inputStream, baos );
            
            // Decoded with the platform default charset, re-encoded as UTF-8 for the repository,
            // and kept as the cache.
            this.attachText = new String( baos.toByteArray() );
            
            byte[] bytes = this.attachText.getBytes( CHARSET_UTF );
            
            ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
            
            this.attachTextChange = false;

            REPOSITORY.writeData( attachData, bais, bytes.length );
            
            // The count of input bytes read, which can differ from the UTF-8 length written when
            // the default charset is not UTF-8.
            result = baos.size();
        }
        
        return result;
    }

    /**
     * Caches the text and marks it changed for the next beforeSaveData.
     */
    void setAttachText( String attachText ) {
        this.attachText = attachText;
        this.attachTextChange = true;
    }
}
