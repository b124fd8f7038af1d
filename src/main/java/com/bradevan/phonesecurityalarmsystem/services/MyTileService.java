/*
 * Quick Settings tile that mirrors and toggles the alarm's ForegroundService. On a tap, the tile's
 * own displayed state decides whether a start or a stop is sent. onStartListening resyncs the tile
 * with the static ForegroundService.isFserviceOn flag each time the panel shows it, so starts and
 * stops made elsewhere are picked up.
 */
package com.bradevan.phonesecurityalarmsystem.services;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.annotation.RequiresApi;

import com.bradevan.phonesecurityalarmsystem.R;

@RequiresApi(api = Build.VERSION_CODES.N)
public class MyTileService extends TileService {

    @Override
    public void onClick() {
        super.onClick();

        updateTile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onTileAdded() {
        super.onTileAdded();

        // A newly added tile is shown as off regardless of the service flag until onStartListening
        // runs.
        changeTileState(Tile.STATE_INACTIVE);
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();

        if(!ForegroundService.isFserviceOn) {
            changeTileState(Tile.STATE_INACTIVE);
        } else if(ForegroundService.isFserviceOn) {
            changeTileState(Tile.STATE_ACTIVE);
        }
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    private void updateTile() {

        // The toggle follows the tile's displayed state: active sends a stop and inactive sends a
        // start, while any other state, such as unavailable, does nothing.
        if(Tile.STATE_ACTIVE == getQsTile().getState()) {
            changeTileState(Tile.STATE_INACTIVE);
            // Stopped elsewhere (the notification's Stop) while the tile still showed on: a stop
            // sent through startForegroundService would create the service without startForeground.
            if(!ForegroundService.isFserviceOn) {
                return;
            }

            //StopForeground service
            Intent stopFIntent = new Intent(getBaseContext(), ForegroundService.class);
            stopFIntent.setAction(ServiceConstants.ACTION.STOPFOREGROUND_ACTION);
            // From API 26, a start from the background must use startForegroundService, and the
            // service is then expected to call startForeground.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                this.getBaseContext().startForegroundService(stopFIntent);
            } else {
                this.getBaseContext().startService(stopFIntent);
            }

        } else if(Tile.STATE_INACTIVE == getQsTile().getState()) {
            //StartForeground service
            Intent startFIntent = new Intent(getBaseContext(), ForegroundService.class);
            startFIntent.setAction(ServiceConstants.ACTION.STARTFOREGROUND_ACTION);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                this.getBaseContext().startForegroundService(startFIntent);
            } else {
                this.getBaseContext().startService(startFIntent);
            }

            // The tile is marked active only after the start is sent, while the stop path marks it
            // inactive before sending.
            changeTileState(Tile.STATE_ACTIVE);
        }

    }

    private void changeTileState(int state) {
        // Only STATE_INACTIVE gets the off icon, and any other state value gets the active icon;
        // updateTile pushes both the icon and the state to the system UI.
        getQsTile().setIcon(Icon.createWithResource(this,
                state == Tile.STATE_INACTIVE
                        ? R.drawable.ic_notifications_off_black_24dp :
                        R.drawable.ic_notifications_active_black_24dp));
        getQsTile().setState(state);
        getQsTile().updateTile();
    }

}
