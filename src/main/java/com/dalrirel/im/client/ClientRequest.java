/*
 * A Binder that hands out one Client per action string. It creates the Client on the first request
 * and destroys it when the action is unbound.
 */
package com.dalrirel.im.client;

import android.os.Binder;

import com.dalrirel.im.Xmpp;

import java.util.HashMap;

public class ClientRequest extends Binder {

    //action , client;
    private HashMap<String,Client> mClients = new HashMap<>();

    public Client bingAction(String action){
        Client client = mClients.get(action);
        if(client == null){
            client = new Client(Xmpp.getProxyInstance());
            mClients.put(action,client);
        }
        return client;
    }

    public void unbindAction(String action){
        // Removing the entry before onDestory means a later bingAction with the same key gets a
        // new Client.
        Client client = mClients.remove(action);
        if(client != null){
            client.onDestory();
        }

    }


}
