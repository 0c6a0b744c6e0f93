/*
 * Wires the client together in dependency order: the model, then the GUI built on it, then the
 * controller holding both, then the network client, which is handed back to the controller.
 * Without autoconnect, every Debug automation flag is cleared first. With it, a connection is
 * attempted only if Debug.sendAutomaticConnexion is set and startClient succeeds.
 */
package client;

import client.MVC.GUI;
import client.MVC.WhistController;
import client.MVC.WhistModel;

import constants.Debug;

import java.awt.Container;

public class WelApp {
	protected Client client;
	protected WhistController whistController;
	
	public WelApp(WelAppInterface welApp, int type, boolean autoconnect, Container rootContainer)
	{
		if (!autoconnect )
        {
            Debug.sendAutomaticConnexion = false;
            Debug.sendAutomaticTable = false;
            Debug.sendAutomaticReady = false;
            Debug.sendAutomaticBidding = false;
            Debug.sendAutomaticCards = false;
            Debug.sendAutomaticCardsExeptMe = false;
            Debug.sendAutomaticReadyForNextRound = false;
            Debug.disableWarningQuit = false;
            Debug.disableSound = false;
        }
		
        WhistModel whistModel = new WhistModel();

        GUI gui = new GUI(type, whistModel, rootContainer);
        
        whistController = new WhistController(welApp, whistModel, gui);
        
        client = new Client(whistController);
        
        whistController.setClient(client);
        if (autoconnect & Debug.sendAutomaticConnexion)
        {
        	if(client.startClient()){
        		client.autoConnect(true);
        	}
        	
        }
}

}
