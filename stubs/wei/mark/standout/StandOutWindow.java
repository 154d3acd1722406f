// Stand-in for StandOut, which no registry here serves: a service showing overlay windows.
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {

    final SparseArray<Window> windows = new SparseArray<>();
    float touchX, touchY;

    public abstract String getAppName();

    public abstract int getAppIcon();

    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public int getFlags(int id) {
        return 0;
    }

    public abstract String getPersistentNotificationMessage(int id);

    public abstract Intent getPersistentNotificationIntent(int id);

    public boolean onClose(int id, Window window) {
        return false;
    }

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).putExtra("id", id));
    }

    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction("CLOSE").putExtra("id", id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int id = intent.getIntExtra("id", 0);
        // Here any action other than CLOSE shows a window, whereas StandOut dispatches on its own
        // show, hide, close and data actions.
        if ("CLOSE".equals(intent.getAction())) {
            close(id);
        } else {
            show(id);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (int i = windows.size() - 1; i >= 0; i--) {
            close(windows.keyAt(i));
        }
        super.onDestroy();
    }

    void show(int id) {
        Window window = new Window(this, id);
        windows.put(id, window);
        createAndAttachView(id, window);
        StandOutLayoutParams params = getParams(id, window);
        if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        getSystemService(WindowManager.class).addView(window, params);
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(getAppName(), getAppName(), NotificationManager.IMPORTANCE_LOW));
        startForeground(id + 1, new Notification.Builder(this, getAppName())
                .setSmallIcon(getAppIcon())
                .setContentTitle(getAppName())
                .setContentText(getPersistentNotificationMessage(id))
                .setContentIntent(PendingIntent.getService(this, id, getPersistentNotificationIntent(id), PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    void close(int id) {
        Window window = windows.get(id);
        if (window == null || onClose(id, window)) {
            return;
        }
        windows.remove(id);
        getSystemService(WindowManager.class).removeView(window);
    }

    public void updateViewLayout(int id, StandOutLayoutParams params) {
        Window window = windows.get(id);
        // Only width and height are copied, unlike StandOut, which applies the whole params object
        // to the window.
        window.getLayoutParams().width = params.width;
        window.getLayoutParams().height = params.height;
        getSystemService(WindowManager.class).updateViewLayout(window, window.getLayoutParams());
    }

    /**
     * In this stub, dragging is done inside this hook. In StandOut, onTouchBody is an empty
     * callback for subclasses, and the library moves the window itself.
     */
    public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
        if ((getFlags(id) & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            params.x += (int) (event.getRawX() - touchX);
            params.y += (int) (event.getRawY() - touchY);
            getSystemService(WindowManager.class).updateViewLayout(window, params);
        }
        touchX = event.getRawX();
        touchY = event.getRawY();
        return true;
    }

    public static class StandOutLayoutParams extends WindowManager.LayoutParams {

        public StandOutLayoutParams(int id, int w, int h, int x, int y) {
            super(w, h, TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            this.x = x == Integer.MIN_VALUE ? 0 : x;
            this.y = y == Integer.MIN_VALUE ? 0 : y;
        }
    }
}
