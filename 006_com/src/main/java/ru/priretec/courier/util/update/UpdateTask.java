/*
 * Runs an update exchange over a named transport. It resolves the TransportNetwork by name from
 * the session's network manager and gets its Transport. It then connects for the current local
 * organisation, using an empty external-organisation list and the stored context, performs the
 * exchange, and disconnects in every case. The update entry points honour the run-at-start flag,
 * updateAlways ignores it, and the no-argument forms use NullProgressIndicator.
 */
package ru.priretec.courier.util.update;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.Transport;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.OldCoreUtils;

import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Log;

public class UpdateTask {

    public static void update(
        UpdateProperty property,
        boolean run,
        IProgressIndicator iProgressIndicator
    ) throws Exception{
        // Returning here throws nothing, so callers cannot tell this case from a completed update.
        if(!run || property == null)
            return;
        String transportName = property.getName();

        TransportNetwork transportNetwork = Session.getCoreManager().getNetworkManager().getTransportNetworByName(transportName);
        // An unknown transport name is logged and thrown, so callers do not treat the run as
        // successful.
        if (transportNetwork == null){
            Log.error("Не найден транспорт по имени " + transportName);
            throw new Exception("Не найден транспорт по имени " + transportName);
        }

        Transport transport;
        try{
            transport = transportNetwork.getTransport();
        }catch (NoSuchMethodError ex){
          // older core versions have no TransportNetwork.getTransport()
          transport = OldCoreUtils.getTransport(transportNetwork);
        }
        LocalOrg localOrg = getLocalOrg();
        // No current organisation ends the update quietly, before any connection is opened.
        if (localOrg==null){
            return;
        }
      
        // The same empty list instance is given to both connect and exchange.
        List<ExternalOrg> externalOrgs = new ArrayList<ExternalOrg>(0);
        // The indicator is set before connect, so progress during both connecting and exchanging
        // is reported to it.
        transport.setProgressIndicator(iProgressIndicator);
        transport.connect(transportNetwork, localOrg, externalOrgs, property.getContext(), "");
        // Disconnect runs even if the exchange throws. A failure in connect happens before this
        // block, so disconnect is not called then.
        try{
            transport.exchange(externalOrgs, false, true);
        } finally {
            transport.disconnect();
        }
      
    }

    private static LocalOrg getLocalOrg(){
        return Session.getSession().getCurrentOrg();
    }

    /**
     * <p>публичный вызов выполнения обновления независимо от режима, выбранного в настройках.</p>
     */
    public static void updateAlways() throws Exception{
      updateAlways(new NullProgressIndicator());
    }

    public static void updateAlways(IProgressIndicator iProgressIndicator) throws Exception{
        // A null property, meaning no stored settings, makes the call below return without doing
        // anything.
        UpdateProperty property = UpdateTransportProperty.load();
        update(property, true, iProgressIndicator);
    }

    public static void update() throws Exception{
      update(new NullProgressIndicator());
    }
  
     /**
     * <p>публичный вызов выполнения обновления. Производит обновление, только если в настройках
     * включён режим обновления при старте программы.</p>
     */
    public static void update(IProgressIndicator iProgressIndicator) throws Exception{
        UpdateProperty property = UpdateTransportProperty.load();
        if (null == property) {
            return;
        }
        // The boxed flag is unboxed here, so a stored null throws instead of skipping.
        if( !property.isRunStartProgram() )
            return;
        update(property, true, iProgressIndicator);
    }

}
