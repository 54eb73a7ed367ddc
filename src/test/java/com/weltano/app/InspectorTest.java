/*
 * Drives the app's inspector screen under Robolectric against a local server. Each test boots the
 * server, launches Main and opens the inspector from it, then types plates, reads result rows or
 * uses the drawer and the mode switcher. Plate checks go through check, which fills the toolbar
 * field, fires the search action and lets pending work settle. row then waits until the adapter
 * holds the wanted row before laying it out. The server field is kept so that a test can stop it
 * to force a failed check, then start a new one on the same port.
 */
package com.weltano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltano.client.android.weltano.auth.AuthenticationActivity;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.common.Main;
import com.weltano.client.android.weltano.inspector.InspectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InspectorTest {
    private StandInServer server;
    private ActivityController<Main> main;

    /**
     * Runs before every test, so each test starts with its own server and a newly launched Main
     * that the inspector is opened from.
     */
    @Before
    public void start() throws Exception {
        server = Host.boot();
        main = Host.launch();
    }

    /** Types a plate into the toolbar and sends it with the keyboard's search key. */
    private static void check(InspectorActivity inspector, String plate) {
        TextView field = inspector.findViewById(R.id.licensePlateSearch);
        field.setText(plate);
        // Action code 3 is EditorInfo.IME_ACTION_SEARCH. Settling afterwards lets the lookup's
        // callbacks run before any assertion reads the list.
        field.onEditorAction(3);
        Host.settle();
    }

    /** The list's row, laid out as the screen shows it. */
    private static View row(InspectorActivity inspector, int row) {
        RecyclerView list = inspector.findViewById(R.id.checkListView);
        // The adapter fills after the check answers, so reading row 0 at once could find an empty
        // list; the wait holds until the count exceeds the index.
        Host.waitFor("the row", () -> list.getAdapter().getItemCount() > row);
        return Host.row(list, row);
    }

    private static int status(View row) {
        // Drawables have no useful equality, so the icon is compared by the resource id that the
        // Robolectric shadow records for it.
        return shadowOf(((ImageView) row.findViewById(R.id.statusView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPlateWithoutATicketIsListedAsNone() {
        InspectorActivity inspector = Host.inspector(main).get();
        // The typed "r-xy 99" must be listed as "RXY99": upper-cased, with dash and space dropped.
        // The search field is expected to be empty afterwards.
        check(inspector, "r-xy 99");
        View row = row(inspector, 0);
        assertEquals("RXY99", ((TextView) row.findViewById(R.id.markHeader)).getText().toString());
        assertEquals(R.drawable.ic_no_ticket, status(row));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.reloadButton).getVisibility());
        assertEquals("", ((TextView) inspector.findViewById(R.id.licensePlateSearch)).getText().toString());
    }

    @Test
    public void anInvalidPlateIsRefusedBeforeAsking() {
        InspectorActivity inspector = Host.inspector(main).get();
        // "123" is refused before any request, so only the toast appears and the adapter count
        // stays at 0.
        check(inspector, "123");
        assertEquals(inspector.getString(R.string.error_msg_lp_invalid_title), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) inspector.findViewById(R.id.checkListView)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedCheckIsAProblemThatItsReloadButtonAsksAgain() throws Exception {
        InspectorActivity inspector = Host.inspector(main).get();
        // The port is read before stopping, so a new server can later be started at the same
        // address the app still uses.
        int port = URI.create(server.url()).getPort();
        server.stop();
        check(inspector, "R-XY 99");
        View row = row(inspector, 0);
        assertEquals(R.drawable.ic_problem, status(row));
        // A failed check both marks the row with the problem icon and shows a dialog; dismissing
        // it keeps the dialog from lingering over the reload step.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        StandInServer again = StandInServer.start(port);
        try {
            row.findViewById(R.id.reloadButton).performClick();
            // The reload answers asynchronously, so the row's icon is polled rather than asserted
            // at once.
            Host.waitFor("the answer", () -> status(row) == R.drawable.ic_no_ticket);
            assertEquals(View.INVISIBLE, row.findViewById(R.id.reloadButton).getVisibility());
        } finally {
            again.stop();
        }
    }

    @Test
    public void theDrawerGoesBackToTheMapOrSignsOut() {
        ActivityController<InspectorActivity> inspector = Host.inspector(main);
        // Choosing the normal-user entry must start Main and leave the inspector running; the
        // sign-out entry must finish the inspector and end the inspector session.
        Host.drawer(inspector.get(), R.id.nav_normal_user_mode);
        Host.next(inspector.get(), Main.class);
        assertTrue(!inspector.get().isFinishing());

        Host.drawer(inspector.get(), R.id.nav_logout);
        Host.waitFor("the sign-out", () -> inspector.get().isFinishing());
        Host.next(inspector.get(), Main.class);
        assertTrue(!CognitoAuthManager.getInspectorInstance(main.get()).isSessionValid());
    }

    @Test
    public void leavingTheSignInClosesTheInspector() {
        View switcher = ((com.google.android.material.navigation.NavigationView) main.get().findViewById(R.id.navigationView))
                .getHeaderView(0).findViewById(R.id.mode_switcher_View);
        // Four taps on the header switcher start no activity; the fifth starts the inspector,
        // which in turn starts the sign-in activity.
        for (int i = 0; i < 4; i++) {
            switcher.performClick();
        }
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        switcher.performClick();
        ActivityController<InspectorActivity> inspector = Host.next(main.get(), InspectorActivity.class);
        ActivityController<AuthenticationActivity> auth = Host.next(inspector.get(), AuthenticationActivity.class);
        // With the inspector covered and then uncovered around the sign-in screen being backed out
        // of and destroyed, the inspector must end up finishing.
        Host.cover(inspector, true);
        auth.get().onBackPressed();
        auth.pause().stop().destroy();
        Host.cover(inspector, false);
        assertTrue(inspector.get().isFinishing());
    }
}
