package com.chat.uikit.checkin;

import androidx.appcompat.app.AppCompatActivity;

/** Daily check-in (the screen is filled by its own issue). */
public class CheckinActivity extends AppCompatActivity {
}
