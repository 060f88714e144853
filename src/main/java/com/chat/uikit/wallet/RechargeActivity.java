package com.chat.uikit.wallet;

import androidx.appcompat.app.AppCompatActivity;

/** Recharge (the screen is filled by its own issue, Wallet III). */
public class RechargeActivity extends AppCompatActivity {
}
