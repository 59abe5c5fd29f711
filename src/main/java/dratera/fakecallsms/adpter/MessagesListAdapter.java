/*
 * Turns the list of Message objects into ListView rows. It keeps the list reference it was given,
 * so lines appended later appear once the view refreshes. Each row inflates list_item_message. The
 * row root's gravity puts the user's own messages on the right and others on the left, and the
 * text background colour follows the same flag.
 */
package dratera.fakecallsms.adpter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import dratera.fakecallsms.R;
import dratera.fakecallsms.model.Message;

/**
 * Rows of the chat list: the user's own messages on the right, incoming ones on the left.
 */
public class MessagesListAdapter extends BaseAdapter
{
    private Context context;
    private List<Message> messagesItems;

    public MessagesListAdapter(Context context, List<Message> messagesItems)
    {
        this.context = context;
        this.messagesItems = messagesItems;
    }

    @Override
    public int getCount()
    {
        return messagesItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return messagesItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id. Appending keeps earlier ids, but inserting before a row
        // would change them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Message m = messagesItems.get(position);
        // Recycled rows are reused. Every view below is set on each call, so a reused row carries
        // nothing over from its previous message.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_message, parent, false);
        }
        ((LinearLayout)convertView).setGravity(m.isSelf() ? Gravity.RIGHT : Gravity.LEFT);
        TextView lblFrom = (TextView)convertView.findViewById(R.id.lblMsgFrom);
        TextView txtMsg = (TextView)convertView.findViewById(R.id.txtMsg);
        TextView lblTime = (TextView)convertView.findViewById(R.id.lblMsgTime);
        lblFrom.setText(m.getFromName());
        txtMsg.setText(m.getMessage());
        txtMsg.setBackgroundResource(m.isSelf() ? R.color.msg_self : R.color.msg_from);
        lblTime.setText(m.getTime());
        return convertView;
    }
}
