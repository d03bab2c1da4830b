/*
 * Lazily creates one shared BackPressed instance, and post() sends that instance to the default
 * EventBus for whichever subscribers listen for it.
 */
package com.bratetix.onetwo.module.main;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public class BackPressed implements Serializable{
    private static BackPressed backPressed;
    public static BackPressed getInstance(){
        if(backPressed==null){
            backPressed=new BackPressed();
        }
        return backPressed;
    }
    public void post(){
        EventBus.getDefault().post(backPressed);
    }

}
