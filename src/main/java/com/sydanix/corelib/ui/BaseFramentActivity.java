package com.sydanix.corelib.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of screens that host fragments (the main tabs).
 */
public class BaseFramentActivity extends FragmentActivity {
}
