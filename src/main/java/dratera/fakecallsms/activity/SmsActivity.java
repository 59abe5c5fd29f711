/*
 * Builds a scripted conversation. Each Add tap appends the typed text as an incoming line from the
 * typed name and clears the message box. Start sends the trimmed name as the "name" extra to
 * MessageActivity. The script list, the name and number fields and the picture id are public
 * static, so other screens can reach them without the Intent.
 */
package dratera.fakecallsms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import dratera.fakecallsms.R;
import dratera.fakecallsms.model.Message;

/**
 * "Fake SMS" set-up screen. Each Add appends the typed text to the scripted conversation that
 * MessageActivity plays, and Start opens the chat.
 */
public class SmsActivity extends AppCompatActivity
{
    public static EditText Et_Name, Et_Number;
    public static int imageId = R.drawable.user;
    public static String smsname;
    public static List<Message> listMessages;
    private EditText Et_Msg;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        Et_Name = (EditText)findViewById(R.id.Et_Name);
        Et_Number = (EditText)findViewById(R.id.Et_Number);
        Et_Msg = (EditText)findViewById(R.id.Et_Msg);
        // A new list on every onCreate, so recreating this screen drops any lines added before.
        // Starting with no lines gives an empty chat.
        listMessages = new ArrayList<Message>();
        findViewById(R.id.Bt_Add).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Time is empty and isSelf is false, so every scripted line is drawn as incoming.
                // The name is read at each tap, so a line keeps the name typed when it was added.
                // Empty text is still added as a line.
                listMessages.add(new Message(Et_Name.getText().toString().trim(), Et_Msg.getText().toString().trim(), "", false));
                Et_Msg.setText(null);
            }
        });
        findViewById(R.id.Bt_Start).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Trimmed, so "Carol " is sent as "Carol", and also stored statically.
                smsname = Et_Name.getText().toString().trim();
                Intent i = new Intent(SmsActivity.this, MessageActivity.class);
                i.putExtra("name", smsname);
                startActivity(i);
            }
        });
    }
}
