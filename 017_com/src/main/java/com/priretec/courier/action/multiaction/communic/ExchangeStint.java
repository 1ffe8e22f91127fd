/*
 * Holds one document exchange run for a local organization: whether to send and receive, the
 * password and the network access used to connect. getExchangeStintList builds one entry per
 * organization of the current user that has a network access, taking the first access listed.
 * Passwords also go into a class-wide map keyed by organization and access, so a later instance
 * for the same pair starts with the password typed earlier. doExchange connects with that
 * password, runs the transport exchange with a listener attached, then detaches the listener and
 * disconnects. Settings are saved per organization as "send,receive,accessId".
 */
package com.priretec.courier.action.multiaction.communic;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.pd.transport.EUnknownTransport;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.si.transport.ITransportListener;
import com.priretec.courier.si.transport.Transport;
import com.priretec.ui.IStateable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExchangeStint implements IStateable
{
   /**
    * Shared by all instances; the key is getSystemName() followed directly by getDBID() with no
    * separator, so "ORG" and 12 give "ORG12".
    */
   private static Map passwords = new HashMap();

   public static List getExchangeStintList() throws Exception
   {
      List list = new ArrayList();
   
      List orgs = LocalOrg.getLocalOrgsByUser(User.getCurrentUser());
      for(Iterator it = orgs.iterator(); it.hasNext();) {
         LocalOrg org = (LocalOrg)it.next();
         List acc = NetworkAccess.getNetworkAccessListByOrg(org);
         // Organizations without any network access get no entry, so the result may be shorter
         // than the organization list, or empty.
         if(acc.size() > 0) {
            NetworkAccess na = (NetworkAccess)acc.get(0);
            list.add(new ExchangeStint(org,na));
         }
      }
      
      return list;
   }
   
   private static final char  DOT_SEPARATOR = '.';
   private static final char  COMMA_SEPARATOR = ',';

   private LocalOrg org;
   private boolean doSend = true;
   private boolean doReceive = true;
   private String password = "";
   private NetworkAccess access;
   
   public ExchangeStint(LocalOrg org, NetworkAccess access) throws Exception
   {
      this.org = org;
      // org is assigned first because setNetworkAccess builds the password key from getOrg().
      setNetworkAccess(access);
   }
   
   public String toString()
   {
      StringBuffer result = new StringBuffer("Обмен документами ").append(org);
      result.append(" через ").append(access);
      return result.toString();
   }

   public LocalOrg getOrg()
   {
      return org;
   }
   
   public boolean isDoSend()
   {
      return doSend;
   }

   public void setDoSend(boolean doSend)
   {
      this.doSend = doSend;
   }

   public boolean isDoReceive()
   {
      return doReceive;
   }

   public void setDoReceive(boolean doReceive)
   {
      this.doReceive = doReceive;
   }

   public String getPassword()
   {
      return password;
   }

   public void setPassword(String pass)
   {
      // Besides the field, the password is remembered in the shared map under the org/access key,
      // so access must already be set.
      password = pass;
      String key = new StringBuffer(getOrg().getSystemName())
                              .append(access.getDBID()).toString();
      passwords.put(key, password);
   }

   /**
    * false forgets the password given to setPassword, so it is asked again at the next exchange.
    */
   public void setSavePassword(boolean save)
   {
      if(!save) {
         passwords.remove(new StringBuffer(getOrg().getSystemName()).append(access.getDBID()).toString());
      }
   }

   public NetworkAccess getNetworkAccess()
   {
      return access;
   }

   public void setNetworkAccess(NetworkAccess access)
   {
      // A null access or one equal to the current one changes nothing, so no remembered password
      // is reloaded. When a new access needs a password, the remembered one for this org/access
      // pair is loaded, or "" if none. If it needs none, the old password field stays.
      // EUnknownTransport leaves the new access set and the password as it was.
      if(access != null && ! access.equals(this.access)) {
         this.access = access;
         try {
            if(access.isPasswordNeeded()) {
               String key = new StringBuffer(getOrg().getSystemName())
                                       .append(access.getDBID()).toString();
               String pass = (String)passwords.get(key);
               setPassword(pass != null ? pass : "");
            }
         } catch(EUnknownTransport ex) {
      }
         
      }
   }
   
   public Vector getAccessibleNetworks() throws Exception
   {
      return NetworkAccess.getNetworkAccessListByOrg(org);
   }
   
   public void doExchange(ITransportListener listener,
                          IProgressIndicator indicator
                         )
      throws Exception
   {
      List orgAbonents = getOrg().getAbonents();
      List availableAbonents 
           = User.getCurrentUser().getUserGroup().getAvailableAbonents();
      // из обеих списков нужно выбрать абонентов, присутствующих в обоих
      orgAbonents.retainAll(availableAbonents);
      doExchange(listener, indicator, orgAbonents);
   }
   
   public void doExchange(ITransportListener listener,
                          IProgressIndicator indicator,
                          List externalOrgList
                         )
      throws Exception
   {
      // An empty list returns without connecting at all.
      if(!externalOrgList.isEmpty()) {
         // установление соединения
         indicator.setProcessedInfo("Установление соединения с " + access);
         // connect sits outside the try: if it throws, no listener was attached and there is no
         // connection to close.
         Transport transport = access.connect(password, indicator);
         transport.addTransportListener(listener);
         try {
            transport.exchange(externalOrgList, doSend, doReceive);
         } finally {
            transport.removeTransportListener(listener);
            transport.disconnect();
         }
      }
   }

   public void restoreState(Properties prop, String part)
   {
      // Format is "doSend,doReceive,accessId"; "true,false,7" turns sending on, receiving off and
      // switches to access 7. Boolean.valueOf yields false for anything but "true" in any case. A
      // missing token or non-numeric id ends in a diagnostic message, with fields read before the
      // failure already changed.
      String cfg = prop.getProperty(getStateKey(part));
      if(cfg != null) {
         try {
            StringTokenizer st = new StringTokenizer(cfg, COMMA_SEPARATOR+"");
            doSend = Boolean.valueOf(st.nextToken()).booleanValue();
            doReceive = Boolean.valueOf(st.nextToken()).booleanValue();
            int accessid = Integer.parseInt(st.nextToken());
            // A null result from getNetworkAccessByID leaves the current access in place.
            setNetworkAccess(NetworkAccess.getNetworkAccessByID(accessid));
            
         } catch(Exception ex) {
            Msg.message(Msg.DIAGNOSTIC, ex.toString());
         }
      }
   }

   public void saveState(Properties prop, String part)
   {
      // Writes the format restoreState reads; access must be non-null here.
      String cfg = new StringBuffer(Boolean.toString(doSend))
                           .append(COMMA_SEPARATOR)
                           .append(Boolean.toString(doReceive))
                           .append(COMMA_SEPARATOR)
                           .append(access.getDBID())
                           .toString();
      prop.setProperty(getStateKey(part), cfg);
   }

   /**
    * Part "X.ListData" and system name "ORG" give "X.ListData.ORG", so each organization has its
    * own property and stints of one organization share it.
    */
   private String getStateKey(String part)
   {
      return new StringBuffer(part).append(DOT_SEPARATOR)
                        .append(getOrg().getSystemName()).toString();
   }
}
