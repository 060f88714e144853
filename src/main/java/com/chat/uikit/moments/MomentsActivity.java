package com.chat.uikit.moments;

import androidx.appcompat.app.AppCompatActivity;

/** The moments feed (the screen is filled by its own issue). */
public class MomentsActivity extends AppCompatActivity {
}
