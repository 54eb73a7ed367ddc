package app.inspector;

import android.content.Context;
import android.content.Intent;

import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.inspector.InspectorActivity;

import e.a.a0.d_2;
import e.a.s;
import e.a.y.c_2;

import java.util.concurrent.TimeUnit;

public class InspectorTrigger {
    private int     tapCount = 0;       //Counter of quick successive taps
    private c_2 resetTimer;

    public static void openInspector(Context c)
    {
        Intent tempIntent = new Intent(c, InspectorActivity.class);
        // CLEAR_TOP closes activities above an existing InspectorActivity in the task instead of
        // stacking a new one.
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(tempIntent);
    }

    public static void openMain(Context c)
    {
        Intent tempIntent = new Intent(c, Main.class);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(tempIntent);
    }

    private void startResetTimer() {
        this.resetTimer = s.a(300, TimeUnit.MILLISECONDS).a(new d_2<Long>() {
            @Override
            public void a(Long aLong) {
                // Zeroing here means taps that are too far apart never reach five.
                InspectorTrigger.this.tapCount = 0;
            }
        });
	}

    public boolean registerTap() {
        if(resetTimer != null && !resetTimer.e()) {
            resetTimer.c();
        }
        // The fifth call in a row returns true and starts counting again from 0.
        if(++tapCount == 5) {
            tapCount = 0;
            return true;
        } else {
            startResetTimer();
            return false;
        }
    }

    public void cancelResetTimer() {
        if(resetTimer != null && !resetTimer.e()) {
            resetTimer.c();
        }
    }
}
