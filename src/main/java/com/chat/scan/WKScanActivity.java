package com.chat.scan;

import androidx.appcompat.app.AppCompatActivity;

/** The scanner (the screen is filled by its own issue). */
public class WKScanActivity extends AppCompatActivity {
}
