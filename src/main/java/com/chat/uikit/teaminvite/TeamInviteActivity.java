package com.chat.uikit.teaminvite;

import androidx.appcompat.app.AppCompatActivity;

/** Team invite (the screen is filled by its own issue). */
public class TeamInviteActivity extends AppCompatActivity {
}
