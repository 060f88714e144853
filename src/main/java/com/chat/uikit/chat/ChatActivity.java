package com.chat.uikit.chat;

import androidx.appcompat.app.AppCompatActivity;

/** The chat with one channel (the screen is filled by its own issue). */
public class ChatActivity extends AppCompatActivity {
}
