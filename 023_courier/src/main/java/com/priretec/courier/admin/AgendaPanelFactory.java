/*
 * Supplies the admin panel for work-schedule settings. getPanel creates a SchedulesListView over
 * the session's database connection and keeps it, and loadData later fills that view with the
 * schedule manager's list. loadData must follow getPanel, since it uses the stored view.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class AgendaPanelFactory implements AdminPanelFactory
	{
		public Icon getIcon()
			{
				return null;
			}
                /**
                 * Each call replaces the stored view with a new one, and loadData fills whichever
                 * view was created last.
                 */
                public Component getPanel(IChangeComponent parent) throws Exception
                        {
                            	DBMS dbms = Session.getCoreManager().getDBMS();

                                schedulesListView = new SchedulesListView(dbms);
				return schedulesListView;
                        }
                protected SchedulesListView schedulesListView;
		public String getTitle()
			{
				// Russian title meaning "Work schedule"; the tooltip below reads "Work schedule
				// setup".
				return "График работы";
			}
                public String getTooltip()
                {
                    return "Настройка графика работы";
                }
                public String getHelpID()
                {
                    return "Topic_218";
                }
                public void loadData() throws Exception
                {
                    // The list is set later on the Swing event thread. A database error there is
                    // rethrown unchecked on that thread, so it does not reach loadData's caller.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                schedulesListView.setList(Session.getCoreManager().getScheduleManager().getScheduleList());
                            }
                            catch(EDBException ex)
                            {
                                throw new RuntimeException(ex);
                            }
                            
                        }
                    });
                };
		public void registerPropertyChangeListener(Component propertyChangeSupport)
			{
			};
	};
