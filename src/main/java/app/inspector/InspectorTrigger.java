/*
 * Counts quick taps and reports when five arrive with less than 300 ms between each one. It also
 * has static helpers that start the inspector or main activity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package app.inspector;

import android.content.Context;
import android.content.Intent;

import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.inspector.InspectorActivity;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class InspectorTrigger {
    private int     tapCount = 0;       //Counter of quick successive taps
    private Disposable resetTimer;

    public static void openInspector(Context c)
    {
        Intent tempIntent = new Intent(c, InspectorActivity.class);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(tempIntent);
    }

    public static void openMain(Context c)
    {
        Intent tempIntent = new Intent(c, Main.class);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(tempIntent);
    }

    /**
     * RxJava runs the timer on its computation scheduler, so the counter reset happens off the
     * calling thread.
     */
    private void startResetTimer() {
        this.resetTimer = Single.timer(300, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                InspectorTrigger.this.tapCount = 0;
            }
        });
	}

    /**
     * Each tap cancels the pending reset. For example, taps at 0, 100, 200, 300 and 400 ms return
     * true on the fifth. A pause of 350 ms resets the count to zero, so the next tap counts as 1.
     */
    public boolean registerTap() {
        if(resetTimer != null && !resetTimer.isDisposed()) {
            resetTimer.dispose();
        }
        if(++tapCount == 5) {
            tapCount = 0;
            return true;
        } else {
            startResetTimer();
            return false;
        }
    }

    /**
     * The tap count keeps its value, because only the pending reset is dropped.
     */
    public void cancelResetTimer() {
        if(resetTimer != null && !resetTimer.isDisposed()) {
            resetTimer.dispose();
        }
    }
}
