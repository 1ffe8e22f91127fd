/*
 * Collects report parameters from the user before a report or report group runs. prepareParameters
 * takes the component's blank parameter list. It opens a parameter dialog only when the component
 * has GUI parameters. When the dialog returns RET_OK, it copies the print and show flags and the
 * entered values back into the component and the list, then hands the list to
 * processPreparedParameters. The dialog's state goes through the action's state holder under the
 * key "ParametersRequest", restored before it is shown and saved after.
 */
package com.priretec.courier.report;

import com.priretec.report.IReportComponent;
import com.priretec.report.ParametersManager;
import com.priretec.report.Report;
import com.priretec.report.ReportsGroup;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.List;

public class CourierParametersManager extends ParametersManager
{
    /**
     * Returns null when the user does not confirm the dialog; when the component has no GUI
     * parameters the blank list goes straight to processPreparedParameters.
     */
    public Object prepareParameters( IActionAccess actionAccess, IReportComponent reportComponent ) throws Exception
    {
        Object result = null;

        List parameters = reportComponent.getBlankParameters();
        if( initGuiParameters( reportComponent, parameters, actionAccess ) )
            result = processPreparedParameters( reportComponent, parameters );
        return result;
    }

    private boolean initGuiParameters( IReportComponent reportComponent, List parameters, IActionAccess actionAccess ) throws Exception
    {
        boolean result = true;

        if ( reportComponent.hasGuiParameters() )
        {
            ParametersRequest parametersRequest = createParametersRequest( actionAccess, reportComponent );

            // The return status is read right after setVisible returns, and state is saved under
            // the same key it was restored from, so the dialog's settings carry over between runs.
            parametersRequest.restoreState( actionAccess.getStateHolder(), "ParametersRequest" );
            parametersRequest.setVisible( true );
            parametersRequest.saveState( actionAccess.getStateHolder(), "ParametersRequest" );

            // Status RET_OK is what both dialogs pass to close when every page is done.
            result = ( parametersRequest.getReturnStatus() == ParametersRequest.RET_OK );
            if ( result )
            {
                // Flags and values are copied only on RET_OK; any other status leaves the
                // component and the list untouched.
                reportComponent.setPrint( parametersRequest.isPrintImmediately() );
                reportComponent.setShow( parametersRequest.isNeedShow() );
                parametersRequest.updateParametersValues( parameters );
            }
        }

        return result;
    }

    /**
     * Picks the group dialog or the single-report dialog by isReportGroup, and the Frame or Dialog
     * constructor by the owner window's type; any owner that is not a Frame is cast to Dialog.
     */
    ParametersRequest createParametersRequest( IActionAccess actionAccess, IReportComponent reportComponent ) throws Exception
    {
        Window owner = UITools.getComponentOwner( actionAccess.getParentComponent() );

        ParametersRequest result;
        if (reportComponent.isReportGroup())
        {
            result =
                ( owner instanceof Frame ? new GroupParametersDlg( (Frame)owner, (ReportsGroup)reportComponent ):
                                           new GroupParametersDlg( (Dialog)owner, (ReportsGroup)reportComponent ) );
        }
        else
        {
            result =
                ( owner instanceof Frame ? new ReportParametersDlg( (Frame)owner, (Report)reportComponent ):
                                           new ReportParametersDlg( (Dialog)owner, (Report)reportComponent ) );
        }
        return result;
    }
}
