/*
 * Edits the key property of a CertificateInfo by showing a read-only stack of panels for the
 * signing key rather than an input field. setValue must run before the first getCustomEditor call,
 * since the panels are built from the key held at that moment and are not rebuilt afterwards. The
 * stack starts with the key's attributes; when the key's algorithm needs keys it adds public key
 * fingerprints with an optional certificate view button, an owner and issuer summary from an X.509
 * certificate, and a certificate file name panel. Each of those optional builders returns null on
 * failure and addPanel skips nulls, so a failing part simply leaves no panel.
 */
package com.priretec.courier.admin.crypt.sign;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.admin.CertFileNamePanel;
import com.priretec.courier.admin.crypt.ViewButtonListener;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.ext.CertificateView;
import com.priretec.crypto.util.FingerPrints;
import com.priretec.crypto.util.x509.X509DNReader;
import com.priretec.crypto.util.x509.X509Type;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyEditorSupport;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CertificateInfoKeyPropertyEditor extends PropertyEditorSupport
{
    private SignKey key;
    private JPanel editorPanel;
    
    /**
     * Built once and cached; a later setValue does not change the panel already returned.
     */
    public Component getCustomEditor()
    {
        if(editorPanel == null)
        {
            editorPanel = new JPanel(new GridBagLayout());
            try
            {
                addPanels( editorPanel );
            }
            catch( Exception e )
            {
                // An exception stops further panels from being added, so the panel may come back
                // with only part of its content.
                e.printStackTrace();
            }
        }
        return editorPanel;
    }
    
    protected void addPanels( JPanel panel ) throws Exception
    {
        // create constraints
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weighty = 2;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        // REMAINDER ends the row after each child, so children stack vertically in call order; the
        // same constraints object is reused for all of them.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        
        BeanPropertyPanel attribPanel = new BeanPropertyPanel(key);
        attribPanel.setEditable(false);
        addPanel( panel, attribPanel, gbc );
        
        KeyManager keyManager = new KeyManager();
        if(((SignAlgorithm) key.getAlgorithm()).isKeysNeeded() )
        {
            // Either value may be null; each builder below checks its input and returns null,
            // leaving only the attribute panel.
            PublicKey publicKey = keyManager.getNotCheckedPublicKey( (AbstractKey) key );
            Certificate certificate = keyManager.extractCertificate( (AbstractKey) key );
            
            addPanel( panel, getFingerPrintPanel(keyManager, certificate, publicKey), gbc );
            addPanel( panel, getCertInfoPanel( certificate ), gbc );
            addPanel( panel, getCertFileNamePanel( publicKey ), gbc );
        }
    }

    protected void addPanel( JPanel panelOwner, JPanel panelChild, GridBagConstraints gbc )
    {
        if(panelChild != null)
        {
            // Sets insets on the caller's shared constraints, so every child gets the same
            // spacing.
            gbc.insets = new Insets(5,2,0,2);
            panelOwner.add(panelChild, gbc);
        }
    }

    private JPanel getCertFileNamePanel( PublicKey publicKey )
    {
        JPanel result = null;
        if(publicKey != null)
        {
            try
            {
                // Reflection-related exceptions from this constructor are swallowed and the method
                // returns null, so no file name panel appears.
                result = new CertFileNamePanel<SignKey>(key, publicKey);
            }
            catch( SecurityException ignore )
            {
            }
            catch( NoSuchMethodException ignore )
            {
            }
        }
        return result;
    }

    private JPanel getCertInfoPanel( Certificate certificate )
    {
        // A missing certificate or a non-X.509 one produces no summary panel.
        if( certificate == null || ! (certificate instanceof X509Certificate) )
            return null;
        
        JPanel result = null;
        try
        {
            X509DNReader reader = new X509DNReader();
            X509Certificate cert = ( X509Certificate ) certificate;
            
            StringBuilder buf = new StringBuilder();
            
            // Organisation and title come from the subject DN and organisation from the issuer,
            // laid out as an HTML table inside a JLabel.
            String subjectDN = cert.getSubjectDN().getName();
            buf.append("<html><table width=\"100%\">");
            appendHeader( buf, "Владелец ключа");
            appendInfo( buf, "Организация", reader.getDNValue(subjectDN, X509Type.O) );
            appendInfo( buf, "Должность", reader.getDNValue(subjectDN, X509Type.T) );
            appendHeader( buf, "Центр сертификации");
            appendInfo( buf, "Организация", reader.getIssuerValue(cert, X509Type.O) );
            buf.append("</table>");
            
            result = new JPanel(new BorderLayout());
            result.setBorder( BorderFactory.createTitledBorder("") );
            result.add(new JLabel(buf.toString()), BorderLayout.CENTER);
        }
        catch( Exception ignore )
        {
        }
        return result;
    }

    private void appendHeader( StringBuilder buf, String title )
    {
        buf.append("<tr><th colspan=\"3\" align=\"left\">").append(title).append("</th></tr>");
    }

    private void appendInfo( StringBuilder buf, String title, String value )
    {
        // Missing or empty values add no row, though the section header is still written.
        if(value == null || value.isEmpty()) return;
        buf.append("<tr><td width=5%>&nbsp;&nbsp;</td><th width=20% align=\"left\">")
            .append(title).append(":&nbsp;&nbsp;</th>")
            .append("<td width=* align=\"left\">").append(value).append("</td></tr>");
    }

    /**
     * Returns null without a public key or when the key has no encoded form; otherwise the MD5 and
     * SHA1 digests of the encoded key appear on two rows.
     */
    private JPanel getFingerPrintPanel( KeyManager keyManager, Certificate certificate, PublicKey publicKey )
    {
        if(publicKey == null) return null;
        byte[] encodedKey = publicKey.getEncoded();
        if(encodedKey == null) return null;
        
        JPanel result = null;
        try
        {
            GridBagConstraints cnst = new GridBagConstraints();
            cnst.fill = GridBagConstraints.HORIZONTAL;
            cnst.insets = new Insets(5,2,5,2);
            cnst.weightx = 1.0;
            cnst.gridx = 0;
            
            result = new JPanel();
            result.setLayout( new GridBagLayout() );
            result.setBorder(BorderFactory.createTitledBorder("Отпечаток открытого ключа"));
            
            FingerPrints fp = new FingerPrints("MD5", encodedKey);
            JLabel label = new JLabel("Отпечаток MD5:  " + fp.toHexString());
            result.add(label, cnst);
            
            cnst.fill = GridBagConstraints.HORIZONTAL;
            // RELATIVE places the SHA1 label on the row below the MD5 one.
            cnst.gridy = GridBagConstraints.RELATIVE;
            fp = new FingerPrints("SHA1", encodedKey);
            label = new JLabel("Отпечаток SHA1: " + fp.toHexString());
            result.add(label, cnst);
            
            if(certificate != null)
            {
                // The view button is added only when a certificate exists and CertificateView
                // returns a viewer for the algorithm's getPublicKS value.
                CertificateView certificateView = CertificateView.getInstance( ((SignAlgorithm) key.getAlgorithm()).getPublicKS() );
                if(certificateView != null)
                {
                    cnst.fill = GridBagConstraints.NONE;
                    cnst.ipady = 0;
                    cnst.weighty = 1.0;
                    
                    // Third row, right-aligned, below the two fingerprint rows.
                    cnst.gridy = 2;
                    JButton b = new JButton("Просмотр");
                    // editorPanel is already assigned when this runs, because getCustomEditor
                    // creates it before calling addPanels.
                    b.addActionListener(new ViewButtonListener<SignKey>(editorPanel, keyManager, key, certificateView));
                    b.setToolTipText("Просмотр сертификата в системном окне отображения сертификатов");
                    cnst.anchor = GridBagConstraints.EAST;
                    
                    result.add(b, cnst);
                }
            }
        }
        catch( Exception ignore )
        {
        }
        return result;
    }

    public Object getValue()
    {
        return key;
    }

    /**
     * Text input is ignored; the value changes only through setValue.
     */
    public void setAsText( String text ) throws IllegalArgumentException
    {
    }

    public void setValue( Object value )
    {
        // Any non-null value that is not a SignKey throws ClassCastException.
        key = (SignKey) value;
    }

    public boolean supportsCustomEditor()
    {
        return true;
    }
}
