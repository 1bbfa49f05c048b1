/*
 * Lets the app act on ad-driven app downloads through intents sent with startService. Each intent
 * carries an action, a download id and a status key in its extras. The service passes these to the
 * ad SDK's global download controller, which it gets from TtAdManagerProvider, and clears the
 * download's notification where the action calls for it. Binding is refused, so start commands are
 * the only way in.
 */
package com.fenbetec.ad.toutiao;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadController;

public class AppDownloadService extends Service {


    //operations
    public static final int ACTION_START = 1;
    public static final int ACTION_PAUSE = 2;
    public static final int ACTION_RESUME = 3;
    public static final int ACTION_CANCEL = 4;
    public static final int ACTION_DELETE = 5;

    @Override
    public IBinder onBind(Intent intent) {
        // Throwing here makes any bind attempt fail, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent){
        // A started service can be handed a null intent, for instance when the system restarts it,
        // so nothing is done then.
        if(intent == null){
            return;
        }
        // Missing extras default to action 0, id -1 and status key -1. Action 0 is handled below
        // as a plain notification dismissal.
        int action = intent.getIntExtra("action", 0);
        long id = intent.getLongExtra("id", -1);
        int internalStatusKey = intent.getIntExtra("internalStatusKey", -1);
        TTGlobalAppDownloadController downloadController = TtAdManagerProvider.getAdManager().getGlobalAppDownloadController(getApplicationContext());
        if(downloadController == null){
            return;
        }
        // Action values with no case here are ignored.
        switch (action){
            case 0:
                cancelNotification(id);
                break;
            case ACTION_START:
            case ACTION_PAUSE:
                // Start and pause make the same call. The action value itself is not passed, so
                // what changes is decided by internalStatusKey and id.
                downloadController.changeDownloadStatus(internalStatusKey, id);
                break;
            case ACTION_RESUME:
                cancelNotification(id);
                downloadController.changeDownloadStatus(internalStatusKey, id);
                break;
            case ACTION_CANCEL:
                downloadController.removeDownloadTask(id);
                cancelNotification(id);
                break;

        }
    }

    private void cancelNotification(long id){
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(nm == null){
            return;
        }
        // The notification id is the download id narrowed to int, which keeps only its low 32
        // bits. The default id of -1 cancels notification -1.
        nm.cancel((int) id);
    }
}
