/*
 * Checks the three rows of more_list and what each one does. Rows are built straight from the
 * adapter and compared by label and by image resource. Item clicks then drive the feedback and
 * tell-a-friend dialogs and the rating row, and each started intent is read back from the
 * activity's shadow.
 */
package allen.town.timer;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    @Test
    public void moreRowsOpenTheMessageDialogMailChooserAndStorePage() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.b1).performClick();
        activity.findViewById(R.id.b4).performClick();
        // Lets the work posted by the two clicks finish, so more_list is in the view tree.
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.more_list);
        String[] names = {"Tell a friend", "Send feedback", "Rate Us"};
        int[] images = {R.drawable.tell_friend, R.drawable.send_feedback, R.drawable.agree_private_simple};
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter build a fresh row, so rows are checked without
            // laying out the list.
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.text_more)).getText().toString());
            // Compares the image by the resource it was created from, as recorded by Robolectric's
            // drawable shadow.
            assertEquals(images[i], shadowOf(((ImageView) row.findViewById(R.id.more_img)).getDrawable()).getCreatedFromResId());
        }

        // Send feedback: Send is disabled while the text is blank, then the mail carries the text
        // and the device summary.
        shadowOf(list).performItemClick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button send = dialog.findViewById(R.id.ok_exit);
        EditText message = dialog.findViewById(R.id.message);
        assertFalse(send.isEnabled());
        // Whitespace-only text counts as blank, so Send stays disabled.
        message.setText("   ");
        assertFalse(send.isEnabled());
        message.setText("Great timer");
        assertTrue(send.isEnabled());
        send.performClick();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent wrapped as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The typed text is followed by a newline and then a device summary, whose lines begin
        // with Device: and Android:.
        assertTrue(text, text.contains("Great timer\nDevice: "));
        assertTrue(text, text.contains("Android: "));

        // Tell a friend: the typed text follows the app's link.
        shadowOf(list).performItemClick(0);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message)).setText("Try it");
        dialog.findViewById(R.id.ok_exit).performClick();
        mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Cool App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Unlike the feedback mail, the typed text comes last here, after the app link and a
        // newline.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=allen.town.timer\nTry it"));

        // Rate Us: the app's store page, or a toast where no app can open it.
        shadowOf(list).performItemClick(2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=allen.town.timer", view.getDataString());
        // From here on, Robolectric makes startActivity throw when no activity matches the intent.
        // The same click must then fall back to the toast and start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(list).performItemClick(2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Could not launch Play Store!", ShadowToast.getTextOfLatestToast());
    }
}
