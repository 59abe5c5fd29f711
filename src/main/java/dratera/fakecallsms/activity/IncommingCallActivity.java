/*
 * Shows a staged incoming call screen: it fills in the name, number and picture held in
 * GetContactActivity's static fields, plays the chosen ringtone and can vibrate once at the start.
 * The screen ends through one of three delayed steps posted on one Handler. Pressing answer opens
 * PicCallActivity after one second, pressing ignore closes the screen after one second, and with
 * no press it closes itself after fifteen seconds. All these steps share the player and the
 * handler, so back and destroy both clear the handler's queue.
 */
package dratera.fakecallsms.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;

import dratera.fakecallsms.R;

public class IncommingCallActivity extends AppCompatActivity
{
    private TextView custname,custnumber;
    private ImageView canswer1,cignore1,custimage,custanswer,cust_ignore;
    Timer timer;
    /**
     * Holds whichever frame animation was built last; each of the three setup blocks replaces it,
     * so it refers only to the most recent one.
     */
    AnimationDrawable myAnimationDrawable;
    /**
     * Created from GetContactActivity.path in onCreate. The delayed steps stop it and onDestroy
     * releases it, so it must outlive every step still queued.
     */
    private MediaPlayer mediaplayer;
    /**
     * Assigned near the end of onCreate. The touch listeners only use it when a touch arrives,
     * which is after onCreate has returned, so it is set by then.
     */
    private Handler handler;
    private Vibrator v;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomming_call);
        custimage = (ImageView)findViewById(R.id.cimage);
        custimage.setImageResource(GetContactActivity.imageId);
        canswer1 = (ImageView)findViewById(R.id.canswer1);
        cignore1 = (ImageView)findViewById(R.id.cignore1);
        custname = (TextView)findViewById(R.id.cname);
        custname.setText(GetContactActivity.ename);
        custnumber = (TextView)findViewById(R.id.cnumber);
        custnumber.setText(GetContactActivity.enumber);
        custanswer = (ImageView)findViewById(R.id.cust_answer);
        cust_ignore = (ImageView)findViewById(R.id.cust_ignore);
        // The stored path must name a playable audio source: MediaPlayer.create returns null when
        // it cannot prepare one, and start is called on the result directly.
        mediaplayer =MediaPlayer.create(this, Uri.parse(GetContactActivity.path));
        mediaplayer.start();
        // Vibration is a single 500 ms pulse at ring start and is not repeated with the ringtone;
        // the shared var flag is reset only on this branch.
        if (GetContactActivity.checkbox.isChecked()) {
            v = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
            GetContactActivity.var=0;
        }
        // Answer: a press slides the button 200 px to the right over one second while the
        // right-arrow frames play, and the call opens when the slide ends.
        custanswer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true for the down event keeps the rest of the gesture coming to
                    // this view; the action starts on the press itself, not on release.
                    case MotionEvent.ACTION_DOWN: {
                        canswer1.setVisibility(View.VISIBLE);
                        // Deltas are in pixels from the view's own place, and setFillAfter keeps
                        // it at +200 once the slide ends instead of snapping back.
                        TranslateAnimation t = new TranslateAnimation(0, 200, 0, 0);
                        t.setDuration(1000);
                        t.setFillAfter(true);
                        t.setInterpolator(new LinearInterpolator());
                        // Posted with the same 1000 ms as the slide's duration, so the switch
                        // comes as the slide finishes. The finish call removes this screen, so
                        // back from the call screen does not return to the ringing screen.
                        Runnable r=new   Runnable(){
                            public void run(){
                                mediaplayer.stop();
                                Intent i=new Intent(IncommingCallActivity.this,PicCallActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        };handler.postDelayed(r,1000);
                        // Building the frames reads drawables; any exception here is swallowed,
                        // and only the slide runs.
                        try
                        {
                            setResult(RESULT_CANCELED);
                            myAnimationDrawable=createAnswerAnimationDrawable();
                            canswer1.setImageDrawable(myAnimationDrawable);
                            myAnimationDrawable.start();
                            timer =new Timer();
                        }catch (Exception e){}
                        custanswer.startAnimation(t);
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        return true;
                    }
                }
                return false;
            }
        });

        // Ignore mirrors answer to the left, but the slide lasts 2000 ms while the close step
        // fires at 1000 ms, so the screen closes halfway through, at about -100 px.
        cust_ignore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        cignore1.setVisibility(View.VISIBLE);
                        TranslateAnimation t = new TranslateAnimation(0, -200, 0, 0);
                        t.setDuration(2000);
                        t.setFillAfter(true);
                        t.setInterpolator(new LinearInterpolator());
                        Runnable r=new   Runnable(){
                            public void run(){
                                mediaplayer.stop();
                                finish();

                            }
                        };handler.postDelayed(r,1000);
                        try
                        {
                            setResult(RESULT_CANCELED);
                            myAnimationDrawable=createIgnoreAnimationDrawable();
                            cignore1.setImageDrawable(myAnimationDrawable);
                            myAnimationDrawable.start();
                            timer =new Timer();
                        }catch (Exception e){}
                        cust_ignore.startAnimation(t);
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        return true;
                    }
                }
                return false;
            }
        });

        // Background animation: ten frames of 200 ms each, a two-second loop that runs until the
        // screen closes.
        ImageView screen1gif=(ImageView)findViewById(R.id.screen1gif);
        try
        {
            setResult(RESULT_CANCELED);
            myAnimationDrawable=createAnimationDrawable();
            screen1gif.setImageDrawable(myAnimationDrawable);
            myAnimationDrawable.start();
            timer =new Timer();
        }catch (Exception e){}

        // Close the incoming call screen automatically when it is not answered in time
        handler=new Handler();
        Runnable r=new   Runnable(){
            public void run(){
                mediaplayer.stop();
                finish();
            }
        };
        // 15*1000 ms is fifteen seconds from creation. An answer or ignore press does not cancel
        // this step, but both finish the screen within a second, and onDestroy then clears the
        // step.
        handler.postDelayed(r,15*1000);
    }
    @Override
    public void onBackPressed() {
        // Stops the ringtone and drops any pending answer, ignore or auto-close step before
        // leaving, so the ringtone does not play on and the call does not open after the screen
        // closes.
        mediaplayer.stop();
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onDestroy() {
        // The pending steps use the player, so they go before it is released.
        handler.removeCallbacksAndMessages(null);
        mediaplayer.release();
        super.onDestroy();
    }
    /**
     * Builds the looping background from frames one to nine, then frame nine again, each 200 ms,
     * so the last image holds for 400 ms.
     */
    private AnimationDrawable createAnimationDrawable()
    {
        AnimationDrawable newAnim = new AnimationDrawable();
        newAnim.addFrame(getResources().getDrawable(R.drawable.animationapply1), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.animationapply2), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.animationapply3), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.animationapply4), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.animationapply5), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.animationapply6), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.animationapply7), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.animationapply8), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.animationapply9), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.animationapply9), 200);
        newAnim.setOneShot(false);
        return newAnim;
    }
    /**
     * Nine 200 ms frames cycle the four left-arrow images twice and end on the first, 1.8 s per
     * loop; setOneShot(false) repeats the loop until the view goes.
     */
    private AnimationDrawable createIgnoreAnimationDrawable()
    {
        AnimationDrawable newAnim = new AnimationDrawable();
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_left_01), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_left_02), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_left_03), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_left_04), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_left_01), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_left_02), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_left_03), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_left_04), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_left_01), 200);
        newAnim.setOneShot(false);
        return newAnim;
    }
    /**
     * Same shape as the ignore set but with the right-arrow images, used by the answer press.
     */
    private AnimationDrawable createAnswerAnimationDrawable()
    {
        AnimationDrawable newAnim = new AnimationDrawable();
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_right_01), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_right_02), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_right_03), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_right_04), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_right_01), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_right_02), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_right_03), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_right_04), 200);
        newAnim.addFrame(getResources().getDrawable(R.drawable.gs5_call_circle_arrow_right_01), 200);
        newAnim.setOneShot(false);
        return newAnim;
    }
}
