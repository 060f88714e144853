package model;

/** One row of a search: its text and the chat it opens. */
public class SearchResult {
    public final String text;
    public final String channelId;
    public final byte channelType;

    public SearchResult(String text, String channelId, byte channelType) {
        this.text = text;
        this.channelId = channelId;
        this.channelType = channelType;
    }
}
