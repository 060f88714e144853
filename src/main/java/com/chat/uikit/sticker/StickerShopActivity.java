package com.chat.uikit.sticker;

import androidx.appcompat.app.AppCompatActivity;

/** The sticker shop (the screen is filled by its own issue). */
public class StickerShopActivity extends AppCompatActivity {
}
