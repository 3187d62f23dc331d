/*
 * On boot completion it calls AlarmUtil.addAlarm. On the custom INTENT_FLITER action it builds a
 * heartbeat GET operation through OperationFactory.sendHeart and hands it to the shared
 * OperationDispatcher from a new thread. The listener's callbacks all do nothing, so the outcome
 * of the request is ignored.
 */
package com.landevex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alverel.httpoperation.GetOperation;
import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.OperationListener;
import com.landevex.util.AlarmUtil;
import com.landevex.util.Logger;
import com.landevex.util.OperationFactory;

import java.io.IOException;

public class AlarmReceiver extends BroadcastReceiver {
    static final String ACTION = Intent.ACTION_BOOT_COMPLETED;
    public static final String INTENT_FLITER = "com.landevex.receiver.alarm_receiver";
    @Override
    public void onReceive(Context context, Intent intent) {
    	// The constant is the receiver of equals, so a null action matches neither branch instead
    	// of throwing.
    	if(ACTION.equals(intent.getAction())){
    		AlarmUtil.addAlarm(context);
    	}else if(INTENT_FLITER.equals(intent.getAction())){
    		OperationListener listener = new OperationListener(){

				@Override
				public void onStateChanged(long id, Bundle data, int newState,
						Object obj) {
				}
				@Override
				public void onResult(long id, Bundle data,
						HandledResult handledResult) {
				}
				@Override
				public void onNotOkay(long id, Bundle data,
						int responseCode, String errorMessage) {
				}
				@Override
				public void onError(long id, Bundle data, IOException e) {
				}
				@Override
				public void onError(long id, Bundle data, Exception e) {
				}
    			
    		};
    		// Building and dispatching the request happen on a separate thread, so onReceive
    		// returns without waiting on them.
    		Thread thread = new Thread ()  
    		 {  
    		     public void run()  
    		     {  
    		    	 Logger.i("alarmReceiver", "heart access ......");
    					GetOperation operation = OperationFactory
    							.sendHeart(listener);
    					OperationDispatcher.getInstance().request(
    							operation);
    		     }  
    		 };  
    		 thread.start();  
    	}
    }
}
