package dratera.fakecallsms.model;

/**
 * One chat line: who sent it, its text, when, and whether the user sent it.
 */
public class Message
{
    private String fromName, message, time;
    private boolean isSelf;

    public Message(String fromName, String message, String time, boolean isSelf)
    {
        this.fromName = fromName;
        this.message = message;
        this.time = time;
        this.isSelf = isSelf;
    }

    public String getFromName()
    {
        return fromName;
    }

    public String getMessage()
    {
        return message;
    }

    public String getTime()
    {
        return time;
    }

    public boolean isSelf()
    {
        return isSelf;
    }
}
