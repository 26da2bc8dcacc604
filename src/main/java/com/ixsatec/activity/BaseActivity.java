package com.ixsatec.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen but Entry: a support FragmentActivity, for the support fragments and dialogs.
 */
public class BaseActivity extends FragmentActivity {
}
