package com.chat.uikit.favorite;

import androidx.appcompat.app.AppCompatActivity;

/** Saved messages (the screen is filled by its own issue). */
public class FavoriteListActivity extends AppCompatActivity {
}
