/*
 * Listens on TCP port 8080 and hands each accepted socket to a new ClientThread, posting status
 * and notification text through Common.handler. Common.SERVERIP must be set first; otherwise only
 * a no-connection status is shown. A licence check runs before each client is dispatched, and a
 * failed check stops the service and returns. An exception from setup or accept ends the loop with
 * an "Error" status, then "QUITTING" is shown.
 */
package com.zenvatix.siodroid.server;

import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

import java.net.ServerSocket;
import java.net.Socket;

public class ServerThread implements Runnable
{

	/**
	 * Static, so the counts carry over to later ServerThread instances.
	 */
	public static int NTIMES = 0;
	public static int NTIMES2 = 0;

	public void run()
	{
		try
		{
			if (Common.SERVERIP != null)
			{
				// UI calls are posted so they run on the handler's thread, not this socket thread.
				Common.handler.post(new Runnable() 
				{
					@Override
					public void run()
					{
						Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + Common.SERVERIP, cCommon.getLanguageString("SERVICIOESPERASOLICITUDES"));
						Common.ShowStatus("Listening on IP: " + Common.SERVERIP);
					}
				});
				
				Common.serverSocket = new ServerSocket(8080);
				
				while (true)
				{
					// Blocks until a client connects; a failure here skips the inner catch and
					// ends the loop.
					Socket client = Common.serverSocket.accept();
					Common.handler.post(new Runnable() 
					{
						@Override
						public void run()
						{
							Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + Common.SERVERIP, cCommon.getLanguageString("NUEVOCLIENTECONECTADO"));
							Common.ShowStatus("Connected.");
						}
					});
					try
					{
						// Periodically re-check the server licence: a full check every 2000 rounds, a light one every 40 clients
						NTIMES++;
						// NTIMES2 starts at 0, so the first client gets the full check.
						if ((NTIMES2 % 2000) == 0)
						{
							NTIMES2 = 0;
							NTIMES = 0;
							if (!cCommon.CheckExpireLicenseServer(true))
							{
								cMain.context.stopService(Core.SERVICEINTENT);
								return;
							}
							
						}
						else if ((NTIMES % 40) == 0)
						{
							NTIMES = 0;
							NTIMES2++;  
							if (!cCommon.CheckExpireLicenseServer(false))
							{
								cMain.context.stopService(Core.SERVICEINTENT);
								return;
							}
						}
						// A thread per client lets the loop return to accept at once.
						new ClientThread(client).start();
					}
					catch (Exception e)
					{
						Common.handler.post(new Runnable() 
						{
							@Override
							public void run()
							{
								Common.ShowStatus("Oops. Connection interrupted. Please reconnect your phones.");
							}
						});
						e.printStackTrace();
					}
				}
			}
			else
			{
				Common.handler.post(new Runnable() 
				{
					@Override
					public void run()
					{
						Common.ShowStatus("Couldn't detect internet connection.");
					}
				});
			}
		}
		catch (Exception e)
		{
			Common.handler.post(new Runnable() 
			{
				@Override
				public void run()
				{
					Common.ShowStatus("Error");
				}
			});
			e.printStackTrace();
		}
		Common.handler.post(new Runnable() 
		{
			@Override
			public void run()
			{
				Common.ShowStatus("QUITTING ...");
			}
		});
	}
}
