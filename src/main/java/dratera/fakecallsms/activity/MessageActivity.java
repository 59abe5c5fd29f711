/*
 * Shows a chat thread with the contact set up in SmsActivity, whose static fields supply the
 * picture, name, number and the scripted messages. The first scripted message appears at start.
 * Each message the user sends is added to the list, and three seconds later mRunnable adds the
 * next scripted reply with a notification beep. The counter j walks SmsActivity.listMessages and
 * is shared by onCreate and mRunnable. An interstitial ad is loaded on each resume and shown on a
 * send once it has loaded.
 */
package dratera.fakecallsms.activity;

import android.app.NotificationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

import dratera.fakecallsms.R;
import dratera.fakecallsms.adpter.MessagesListAdapter;
import dratera.fakecallsms.model.Message;

public class MessageActivity extends AppCompatActivity
{
    private TextView ttusername,ttusernumber;
    private ListView listmsj;
    private EditText sendmsj;
    private ImageView Iv_sendmsj, iv_user;
    private String name = null;
    private MessagesListAdapter adapter;
    private List<Message> listMessages;
    private InterstitialAd interstitialAdFB;
    String lname, messag;
    Message msg;
    /**
     * Delay in ms between a send and its scripted reply.
     */
    long delaytime=3000;
    /**
     * Index into SmsActivity.listMessages. Index 0 is shown by onCreate, and mRunnable increments
     * j before each read, so replies start at index 1.
     */
    int j=0;
    private Handler mHander = new Handler();

    private void playBeep()
    {
        try
        {
            // Plays the device's default notification sound; any failure to get or play it is only
            // logged.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private final Runnable mRunnable = new Runnable() {

        @Override
        public void run()
        {
            j++;
            try
            {
                // Example with three scripted messages: the first two sends show indexes 1 and 2.
                // The third send makes j 3, equal to the size, so a toast shows instead, and j
                // keeps rising on later sends.
                if (j==0||j>=SmsActivity.listMessages.size())
                {
                    Toast.makeText(getApplicationContext(),"No Masgs..", Toast.LENGTH_LONG).show();
                    // Posting and then removing the same runnable leaves nothing queued, so a
                    // reply only comes after the next send.
                    mHander.postDelayed(mRunnable, delaytime);
                    mHander.removeCallbacks(mRunnable);
                }else
                {
                    msg = SmsActivity.listMessages.get(j);
                    messag = msg.getMessage();
                    // The reply keeps the scripted text but takes SmsActivity.smsname as sender
                    // and the current time as hh:mm a, for example 03:07 PM.
                    lname = SmsActivity.smsname;
                    msg = new Message(lname,messag,new java.text.SimpleDateFormat("hh:mm a").format(new java.util.Date()), false);
                    appendMessage(msg);
                    playBeep();
                    mHander.postDelayed(mRunnable, delaytime);
                    mHander.removeCallbacks(mRunnable);
                }
            }catch (Exception e){}
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Bind();
        {
            iv_user.setImageResource(SmsActivity.imageId);
            try{
            ttusername.setText(SmsActivity.Et_Name.getText().toString().trim());
            ttusernumber.setText(SmsActivity.Et_Number.getText().toString().trim());
            } catch (Exception e) {
            }
        }
        NotificationManager nMgr = (NotificationManager) this
                .getSystemService(MessageActivity.NOTIFICATION_SERVICE);
        // Cancels any notification shown with id 0 when the thread opens.
        nMgr.cancel(0);
        name = getIntent().getStringExtra("name");
        Iv_sendmsj.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFBInterstitial();
                // Builds the user's own bubble (last flag true) from the trimmed text; an empty
                // field still adds a message.
                msg = new Message("You",sendmsj.getText().toString().trim(),new java.text.SimpleDateFormat("hh:mm a").format(new java.util.Date()), true);
                appendMessage(msg);
                sendmsj.setText(null);
                // Schedules the next scripted reply three seconds later.
                mHander.postDelayed(mRunnable, delaytime);
            }
        });
        // The list and adapter are created after the click listener is set; clicks cannot arrive
        // before onCreate returns.
        listMessages = new ArrayList<Message>();
        adapter = new MessagesListAdapter(this, listMessages);
        listmsj.setAdapter(adapter);
        try
        {
            // The opening message keeps its own sender name, unlike the replies. If the scripted
            // list is empty or absent, the exception is swallowed and the thread starts empty.
            msg = SmsActivity.listMessages.get(j);
            messag = msg.getMessage();
            lname = msg.getFromName();
            msg = new Message(lname,messag,new java.text.SimpleDateFormat("hh:mm a").format(new java.util.Date()), false);
            appendMessage(msg);
        }catch (Exception e){}
    }
    private void appendMessage(final Message m) {
        // Called on the UI thread, runOnUiThread runs the block at once. The removeCallbacks
        // inside therefore happens before the caller's next postDelayed, which is why a send still
        // gets its reply.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                listMessages.add(m);
                adapter.notifyDataSetChanged();
                try
                {
                    mHander.removeCallbacks(mRunnable);
                }catch (Exception e){}
            }
        });
    }

    private void Bind() {
        iv_user = (ImageView)findViewById(R.id.iv_user);
        ttusername = (TextView)findViewById(R.id.ttusername);
        ttusernumber = (TextView)findViewById(R.id.ttusernumber);
        listmsj = (ListView) findViewById(R.id.listmsj);
        sendmsj = (EditText) findViewById(R.id.Et_sendmsj);
        Iv_sendmsj = (ImageView) findViewById(R.id.Iv_sendmsj);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    private void loadFBInterstitialAd(){
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));

        interstitialAdFB.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial(){
        // Only an ad that has finished loading is shown; a send made before loading ends shows
        // nothing.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates and loads a fresh ad on every resume, replacing the previous reference.
        loadFBInterstitialAd();
    }
}
