/*
 * Drives the fake-call flow under Robolectric. ring() fills in the set-up screen, taps Call and
 * builds the ringing screen from the Intent it started. inCall() instead writes the caller
 * straight into GetContactActivity's static fields and builds the in-call screen. Each media
 * player is captured as it is created, so lastPlayer() is the latest screen's. Delays are crossed
 * by idling the paused main looper, and the in-call timer, which ticks from another thread, is
 * stepped one posted task at a time.
 */
package dratera.fakecallsms.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVibrator;

import dratera.fakecallsms.R;

@RunWith(RobolectricTestRunner.class)
public class FakeCallTest
{
    /**
     * Filled by the create listener in creation order. Tests assume that some player has been
     * created before lastPlayer() is read.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /** The screen that ring() or inCall() last opened, so that a test can destroy it. */
    private ActivityController<?> screen;

    @Before
    public void setUp()
    {
        // Gives every source a 60-second duration with no preparation delay. A ringtone or clip
        // therefore never finishes during a test, and its state changes only through the screens.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Fills in the Fake Call screen, taps Call and opens the ringing screen that it starts. */
    private IncommingCallActivity ring(boolean vibrate)
    {
        GetContactActivity setup = Robolectric.setupActivity(GetContactActivity.class);
        ((EditText)setup.findViewById(R.id.Et_Name)).setText(" Alice ");
        ((EditText)setup.findViewById(R.id.Et_Number)).setText("555 0101");
        ((CheckBox)setup.findViewById(R.id.checkbox)).setChecked(vibrate);
        setup.findViewById(R.id.Bt_Call).performClick();
        // getNextStartedActivity removes the Intent it returns, so each call sees only the start
        // that Call just made.
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals(IncommingCallActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started Intent, so the ringing screen gets exactly what Call sent.
        ActivityController<IncommingCallActivity> ringing = Robolectric.buildActivity(IncommingCallActivity.class, started).setup();
        // Kept so a test can destroy this screen and check that the player is released.
        screen = ringing;
        return ringing.get();
    }

    private ShadowMediaPlayer lastPlayer()
    {
        return players.get(players.size() - 1);
    }

    private static String text(android.app.Activity activity, int id)
    {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    private static void touchDown(android.app.Activity activity, int id)
    {
        // Only ACTION_DOWN is sent, with no click. The answer and ignore controls must therefore
        // react to touch down.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private static void idle(long millis)
    {
        // Advances the main looper's clock and runs every task due in that time. For example,
        // idle(14000) followed by idle(1000) crosses a task due at 15000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void callRingsWithTheTypedCallerAndVibratesOnlyWhenTicked()
    {
        // Fetched before both rings, so one shadow observes the unticked call and then the ticked
        // one.
        ShadowVibrator vibrator = shadowOf((Vibrator)RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        IncommingCallActivity call = ring(false);
        assertEquals("Alice", text(call, R.id.cname));
        assertEquals("555 0101", text(call, R.id.cnumber));
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI, lastPlayer().getSourceUri());
        assertEquals(State.STARTED, lastPlayer().getState());
        // With the box unticked, the ringtone plays but nothing vibrates.
        assertFalse(vibrator.isVibrating());

        ring(true);
        assertTrue(vibrator.isVibrating());
        // The ticked call vibrates for 500 ms.
        assertEquals(500, vibrator.getMilliseconds());
    }

    @Test
    public void answerStopsTheRingtoneAndOpensTheInCallScreenAfterOneSecond()
    {
        IncommingCallActivity call = ring(false);
        touchDown(call, R.id.cust_answer);
        // Touch down alone leaves the ringtone playing and the screen open.
        assertEquals(State.STARTED, lastPlayer().getState());
        assertFalse(call.isFinishing());
        // The 1000 ms idle runs the delayed step, which stops the ringtone, starts PicCallActivity
        // and finishes this screen.
        idle(1000);
        assertEquals(State.STOPPED, lastPlayer().getState());
        assertEquals(PicCallActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        assertTrue(call.isFinishing());
    }

    @Test
    public void ignoreStopsTheRingtoneAndClosesWithoutACallAfterOneSecond()
    {
        IncommingCallActivity call = ring(false);
        touchDown(call, R.id.cust_ignore);
        assertEquals(State.STARTED, lastPlayer().getState());
        assertFalse(call.isFinishing());
        idle(1000);
        assertEquals(State.STOPPED, lastPlayer().getState());
        // Null means no screen was started: ignoring closes without opening a call.
        assertNull(shadowOf(call).getNextStartedActivity());
        assertTrue(call.isFinishing());
    }

    @Test
    public void unansweredCallClosesAfterFifteenSecondsAndBackStopsTheRingtone()
    {
        IncommingCallActivity call = ring(false);
        // At 14000 ms the call is still ringing. The next 1000 ms reaches the 15-second timeout.
        idle(14000);
        assertEquals(State.STARTED, lastPlayer().getState());
        assertFalse(call.isFinishing());
        idle(1000);
        assertEquals(State.STOPPED, lastPlayer().getState());
        assertTrue(call.isFinishing());

        IncommingCallActivity other = ring(false);
        // Back stops the ringtone at once, with no delay. END is reached only after the screen is
        // destroyed, which shows the player is released there.
        other.onBackPressed();
        assertEquals(State.STOPPED, lastPlayer().getState());
        assertTrue(other.isFinishing());
        screen.destroy();
        assertEquals(State.END, lastPlayer().getState());
    }

    private PicCallActivity inCall()
    {
        // Set directly because the in-call screen reads the caller from these static fields. The
        // end-call test expects them to be cleared.
        GetContactActivity.ename = "Bob";
        GetContactActivity.enumber = "555 0303";
        GetContactActivity.imageId = R.drawable.user;
        ActivityController<PicCallActivity> inCall = Robolectric.buildActivity(PicCallActivity.class).setup();
        screen = inCall;
        return inCall.get();
    }

    /** Runs what the call timer posts, one tick at a time, until the label reads the expected text. */
    private static void waitForTimer(PicCallActivity call, String expected) throws InterruptedException
    {
        ShadowLooper looper = shadowOf(getMainLooper());
        // Stops after 200 rounds. When nothing is queued it sleeps so the timer thread can post;
        // otherwise it runs exactly one task, so the label is checked after every tick and no
        // expected value is skipped.
        for (int i = 0; i < 200 && !expected.equals(text(call, R.id.timer)); i++)
        {
            if (looper.isIdle())
            {
                Thread.sleep(50);
            }
            else
            {
                looper.runOneTask();
            }
        }
        assertEquals(expected, text(call, R.id.timer));
    }

    @Test
    public void inCallScreenShowsTheCallerPlaysTheClipOnSpeakerAndCounts() throws InterruptedException
    {
        PicCallActivity call = inCall();
        assertEquals("Bob", text(call, R.id.cust_name));
        assertEquals("555 0303", text(call, R.id.cust_number));
        AudioManager audio = (AudioManager)call.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        // The clip comes from a raw resource, not from the ringtone URI.
        assertEquals(R.raw.yourgirlfr_h2uaom1b, lastPlayer().getSourceResId());
        assertEquals(State.STARTED, lastPlayer().getState());

        // The timer runs on its own thread from onCreate, so ticks may already have run: count
        // again from the start.
        shadowOf(getMainLooper()).idle();
        call.minutes = 0;
        call.seconds = 0;
        waitForTimer(call, "0:0");
        ImageView picture = (ImageView)call.findViewById(R.id.cust_image);
        // The picture may appear only after posted work runs. This polls up to 500 times, sleeping
        // and idling 20 ms each time.
        for (int i = 0; i < 500 && picture.getDrawable() == null; i++)
        {
            Thread.sleep(20);
            idle(20);
        }
        assertNotNull(picture.getDrawable());
        // Starting from 58 checks the rollover 0:58, 0:59, 1:0. Seconds wrap at 60 into minutes
        // and are not zero-padded.
        call.seconds = 58;
        waitForTimer(call, "0:58");
        waitForTimer(call, "0:59");
        waitForTimer(call, "1:0");
    }

    @Test
    public void endCallStopsTheClipClearsTheCallerAndBroadcastsCloseAndClosingEndsTheCall() throws InterruptedException
    {
        PicCallActivity call = inCall();
        // On this screen, ending the call is a plain click on cust_ignore.
        call.findViewById(R.id.cust_ignore).performClick();
        assertEquals(State.STOPPED, lastPlayer().getState());
        assertNull(GetContactActivity.ename);
        assertNull(GetContactActivity.enumber);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, so any earlier ones do not matter.
        assertEquals("ACTION_CLOSE", sent.get(sent.size() - 1).getAction());
        assertTrue(call.isFinishing());
        // After destroy, the player is released and the audio mode and speakerphone are back to
        // normal.
        screen.destroy();
        assertEquals(State.END, lastPlayer().getState());
        AudioManager audio = (AudioManager)call.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        shadowOf(getMainLooper()).idle();
        int seconds = call.seconds;
        // Over a second of real time, plus running queued tasks, leaves the seconds unchanged, so
        // the timer has stopped.
        Thread.sleep(1100);
        shadowOf(getMainLooper()).idle();
        assertEquals(seconds, call.seconds);

        PicCallActivity other = inCall();
        // Back also stops the clip and closes the in-call screen.
        other.onBackPressed();
        assertEquals(State.STOPPED, lastPlayer().getState());
        assertTrue(other.isFinishing());
    }
}
