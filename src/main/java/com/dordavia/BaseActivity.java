package com.dordavia;

import android.support.v7.app.AppCompatActivity;

/** Base of the editor layer's screens. */
public class BaseActivity extends AppCompatActivity {
}
