/*
 * Builds a three-button alert saying no video player was found. Download opens a specific player's
 * store listing through a market intent, and shows a toast if no app can handle it. The neutral
 * button only dismisses the dialog. The negative button stores in the application's shared
 * settings that the player check should no longer be made.
 */
package com.landevex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;

public class NoPlayerFoundDialog extends DialogFragment{
    
    public static final String MarketURL = "https://market.android.com/details?id=";

    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        Dialog d = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.no_player_found)
        .setMessage(R.string.requires_player)
        .setPositiveButton("Download", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market scheme is resolved by whatever store app is installed on the device.
                String uri = "market://details?id=com.mxtech.videoplayer.ad";
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // When no activity can take the intent, startActivity throws. The catch then shows
                // the long toast instead of letting the exception end the click handler.
                try {
                    startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "You don't have a markget player installed on your device,Please install MX Player manually", Toast.LENGTH_LONG).show();
                }
                
            }
        })
        .setNeutralButton("Remid me later", null)
        .setNegativeButton("Don't remid me again", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Persists false under the check-player key, so getNeedToCheckPlayer returns false
                // from then on, until something stores true again.
                LandeVexApplication.getInstance().setNeedToCheckPlayer(false);
                
            }
        })
        .create();
        return d;
        
    
    }
    
    

}
