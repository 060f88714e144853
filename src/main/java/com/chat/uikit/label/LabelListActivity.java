package com.chat.uikit.label;

import androidx.appcompat.app.AppCompatActivity;

/** The user's labels (the screen is filled by its own issue). */
public class LabelListActivity extends AppCompatActivity {
}
