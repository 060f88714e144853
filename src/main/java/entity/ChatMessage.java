package entity;

/** A chat message of a live room; reward messages run as banners. */
public class ChatMessage {
    public long id;
    public String uid;
    public String userName;
    public String content;
    public String createdAt;
    public boolean isHost;
    public boolean isManager;
    public boolean isSystem;
    public boolean isReward;
}
