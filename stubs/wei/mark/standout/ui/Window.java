// Stand-in for StandOut's window frame; no registry here serves StandOut.
package wei.mark.standout.ui;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;

public class Window extends FrameLayout {

    final StandOutWindow service;
    final int id;

    /**
     * This frame is itself the body, whereas StandOut nests a separate body inside its window.
     */
    public Window(StandOutWindow service, int id) {
        super(service);
        this.service = service;
        this.id = id;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return service.onTouchBody(id, this, this, event);
    }
}
