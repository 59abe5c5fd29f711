/*
 * Collects a caller name and number. On Call it stores them, trimmed, in static fields, together
 * with the system default ringtone URI and a default picture id, then starts IncommingCallActivity
 * with an Intent that carries no extras. The caller therefore reaches the call screens only
 * through these static fields.
 */
package dratera.fakecallsms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import dratera.fakecallsms.R;

/**
 * "Fake Call" set-up screen. The caller typed here is shared with the call screens through the
 * static fields below.
 */
public class GetContactActivity extends AppCompatActivity
{
    /**
     * Set on each Call tap and kept after this activity closes. A name typed as " Alice " is
     * stored as "Alice".
     */
    public static String ename, enumber, path;
    public static int imageId, var;
    public static CheckBox checkbox;
    private EditText Et_Name, Et_Number;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_contact);
        Et_Name = (EditText)findViewById(R.id.Et_Name);
        Et_Number = (EditText)findViewById(R.id.Et_Number);
        // Static, unlike the text fields, so another screen can read whether vibration is ticked.
        // It is reassigned on every onCreate.
        checkbox = (CheckBox)findViewById(R.id.checkbox);
        findViewById(R.id.Bt_Call).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ename = Et_Name.getText().toString().trim();
                enumber = Et_Number.getText().toString().trim();
                // The ringtone is always the system default, and only its URI string is kept.
                path = Settings.System.DEFAULT_RINGTONE_URI.toString();
                imageId = R.drawable.user;
                startActivity(new Intent(GetContactActivity.this, IncommingCallActivity.class));
            }
        });
    }
}
