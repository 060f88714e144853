package app.sticker;

import java.util.List;

/** A package of stickers: one of the shop's, or a user's custom one. */
public class StickerPackage {
    public String package_id;
    public String name;
    public int count;
    /** 1: in the user's stickers. */
    public int added;
    /** 1: the user's own package of uploaded stickers. */
    public int custom;
    public List<Sticker> stickers;

    public static class Sticker {
        public String id;
        public String image_url;
        public String kind;
        public int width;
        public int height;
    }
}
