package com.chat.uikit.search.remote;

import androidx.appcompat.app.AppCompatActivity;

/** Search of messages and users (the screen is filled by its own issue). */
public class GlobalActivity extends AppCompatActivity {
}
