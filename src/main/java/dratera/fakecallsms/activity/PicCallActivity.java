/*
 * Shows the in-call screen after an answer: it switches audio to in-call mode on the speaker,
 * plays a bundled voice clip, loads the contact picture and counts elapsed time once a second. The
 * ignore button ends the call, clears the stored name and number and sends an ACTION_CLOSE
 * broadcast, while onDestroy undoes the timer, player and audio changes.
 */
package dratera.fakecallsms.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import dratera.fakecallsms.R;

public class PicCallActivity extends AppCompatActivity
{

    /**
     * Call-time counters, written only on the UI thread by the runnable the timer posts.
     */
    public int seconds = 0;
    public int minutes = 0;
    TextView timer;
    TextView custname;
    TextView custnumber;
    ImageView cust_answer;
    Button cust_ignore;
    ImageView custimage;
    private MediaPlayer mPlayer;
    private Timer t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_call);
        timer= (TextView) findViewById(R.id.timer);
        custname = (TextView) findViewById(R.id.cust_name);
        custname.setText(GetContactActivity.ename);
        custnumber = (TextView) findViewById(R.id.cust_number);
        custnumber.setText(GetContactActivity.enumber);
        cust_ignore=(Button)findViewById(R.id.cust_ignore);

        // Call mode with the speaker on stays set until onDestroy puts both back.
        final AudioManager audioManager=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);

        mPlayer = MediaPlayer.create(this, R.raw.yourgirlfr_h2uaom1b);
        mPlayer.start();

        custimage = (ImageView)findViewById(R.id.cust_image);
        // Picasso loads the drawable resource id stored in GetContactActivity.
        Picasso.with(this).load(GetContactActivity.imageId).into(custimage);
        // The string only names the timer's background thread; the displayed text comes from the
        // counters.
        t=new Timer("00:00");
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the count before incrementing, so the first tick at 0 ms reads
                        // 0:0. Values are not padded, so 65 seconds shows 1:5.
                        timer.setText(String.valueOf(minutes)+ ":" + String.valueOf(seconds) );
                        seconds++;
                        // Seconds roll over at 60: after 0:59 is shown, the next tick reads 1:0.
                        if(seconds == 60){
                            seconds=0;
                            minutes=minutes+1;

                        }

                    }
                });
            }
        }, 0, 1000);

        cust_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    mPlayer.stop();
                    // Clearing these leaves GetContactActivity with no name or number until they
                    // are set again.
                    GetContactActivity.ename=null;
                    GetContactActivity.enumber=null;
                    // Sends a plain ACTION_CLOSE action to any receiver registered for it.
                    PicCallActivity.this.sendBroadcast(new Intent("ACTION_CLOSE"));
                    finish();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }
    @Override
    public void onBackPressed() {
        mPlayer.stop();
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onDestroy() {
        // Ends the call: stops the timer thread, releases the clip and puts audio back to normal.
        t.cancel();
        mPlayer.release();
        AudioManager audioManager=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        super.onDestroy();
    }
}
