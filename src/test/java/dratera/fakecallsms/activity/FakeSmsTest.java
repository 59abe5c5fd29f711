/*
 * Drives the fake-SMS flow under Robolectric. open() types a name, number and script lines into
 * SmsActivity, taps Add for each line, taps Start, checks the started Intent and builds
 * MessageActivity from it. Rows are read back through the list's adapter. Scripted replies are
 * timed by idling the paused main looper.
 */
package dratera.fakecallsms.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dratera.fakecallsms.R;
import dratera.fakecallsms.model.Message;

@RunWith(RobolectricTestRunner.class)
public class FakeSmsTest
{
    /**
     * The set-up screen from the latest open(), kept so a test can inspect it after Start.
     */
    private SmsActivity setup;

    /** Fills in the Fake SMS screen with a script, taps Start and opens the chat that it starts. */
    private ActivityController<MessageActivity> open(String... script)
    {
        setup = Robolectric.setupActivity(SmsActivity.class);
        ((EditText)setup.findViewById(R.id.Et_Name)).setText("Carol ");
        ((EditText)setup.findViewById(R.id.Et_Number)).setText("555 0202");
        for (String line : script)
        {
            ((EditText)setup.findViewById(R.id.Et_Msg)).setText(line);
            setup.findViewById(R.id.Bt_Add).performClick();
        }
        setup.findViewById(R.id.Bt_Start).performClick();
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Carol", started.getStringExtra("name"));
        // setup() runs create, start and resume, so work done on resume has already happened.
        return Robolectric.buildActivity(MessageActivity.class, started).setup();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    private static ListView list(MessageActivity chat)
    {
        return (ListView)chat.findViewById(R.id.listmsj);
    }

    private static Message row(MessageActivity chat, int position)
    {
        // Goes through the adapter, so it reads the same list the rows are drawn from.
        return (Message)list(chat).getAdapter().getItem(position);
    }

    private static void send(MessageActivity chat, String text)
    {
        ((EditText)chat.findViewById(R.id.Et_sendmsj)).setText(text);
        // Sending is a click on the image view.
        chat.findViewById(R.id.Iv_sendmsj).performClick();
    }

    private static void idle(long millis)
    {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startOpensTheChatWithTheFirstScriptedMessage()
    {
        MessageActivity chat = open("Hi", "Where are you?").get();
        // Add clears the message box after each line.
        assertEquals("", text(setup, R.id.Et_Msg));
        assertEquals("Carol", text(chat, R.id.ttusername));
        assertEquals("555 0202", text(chat, R.id.ttusernumber));
        // Only the first scripted line is shown at start. The rest arrive as replies.
        assertEquals(1, list(chat).getCount());
        assertEquals("Carol", row(chat, 0).getFromName());
        assertEquals("Hi", row(chat, 0).getMessage());
        assertFalse(row(chat, 0).isSelf());
    }

    @Test
    public void sendShowsTheUsersMessageThenOneScriptedReplyThreeSecondsLater()
    {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // A 500 ms duration for every source lets the notification sound's player be created in
        // the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MessageActivity chat = open("Hi", "Where are you?", "Bye").get();
        ((AudioManager)chat.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        send(chat, "On my way ");
        assertEquals(2, list(chat).getCount());
        assertEquals("You", row(chat, 1).getFromName());
        assertEquals("On my way", row(chat, 1).getMessage());
        // Two-digit hour and minute, a space, then one non-space token.
        assertTrue(row(chat, 1).getTime().matches("\\d\\d:\\d\\d \\S+"));
        assertTrue(row(chat, 1).isSelf());
        assertEquals("", text(chat, R.id.Et_sendmsj));
        // A null convertView makes fresh rows, so each gravity is the one set for that row's
        // message.
        LinearLayout own = (LinearLayout)list(chat).getAdapter().getView(1, null, list(chat));
        LinearLayout incoming = (LinearLayout)list(chat).getAdapter().getView(0, null, list(chat));
        assertEquals("On my way", ((TextView)own.findViewById(R.id.txtMsg)).getText().toString());
        // Masked to the horizontal part, since the row's gravity may also hold vertical bits.
        assertEquals(Gravity.RIGHT, own.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.LEFT, incoming.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // At 2999 ms there is no reply yet. At 3000 ms exactly one arrives, the next scripted
        // line.
        idle(2999);
        assertEquals(2, list(chat).getCount());
        idle(1);
        assertEquals(3, list(chat).getCount());
        assertEquals("Carol", row(chat, 2).getFromName());
        assertEquals("Where are you?", row(chat, 2).getMessage());
        assertFalse(row(chat, 2).isSelf());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, players.get(0).getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // A further 10 seconds adds nothing: one send gives at most one reply.
        idle(10000);
        assertEquals(3, list(chat).getCount());
    }

    @Test
    public void sendAfterTheScriptIsUsedUpShowsNoMoreReplies()
    {
        MessageActivity chat = open("Hi", "Bye").get();
        // With the script Hi, Bye, the first send is answered with Bye.
        send(chat, "a");
        idle(3000);
        assertEquals("Bye", row(chat, 2).getMessage());
        send(chat, "b");
        idle(3000);
        // The second send finds the script used up. The rows stay at 4 (Hi, a, Bye, b) and only a
        // toast appears.
        assertEquals(4, list(chat).getCount());
        assertEquals("No Masgs..", ShadowToast.getTextOfLatestToast());

        // An open() with no lines gives an empty chat, because SmsActivity makes a new list on
        // every onCreate.
        assertEquals(0, list(open().get()).getCount());
    }

    @Test
    public void resumeRequestsAnInterstitialAndBackClosesTheChat()
    {
        ActivityController<MessageActivity> controller = open("Hi");
        // Read by reflection because the field is not visible to the test.
        Object first = ReflectionHelpers.getField(controller.get(), "interstitialAdFB");
        assertNotNull(first);
        controller.pause().resume();
        // Pause followed by resume gives a new ad object, so every resume requests one afresh.
        assertNotSame(first, ReflectionHelpers.getField(controller.get(), "interstitialAdFB"));
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }
}
