/*
 * A plain Activity that sets its layout and writes the "MSG" string extra into exception_message.
 * If the extra is missing, getStringExtra gives null, and TextView shows null as empty text.
 */
package sgt.o8app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvitix.laozi.R;

/**
 * Shown in a fresh process after a crash that the app cannot recover from, for example a full
 * disk. It only shows the message passed as the "MSG" extra; it does not touch the model, so it is
 * no BaseActivity.
 */
public class ExceptionActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception);
        TextView messageView = findViewById(R.id.exception_message);
        // Nothing is saved in the instance state; a recreated activity reads the same launch
        // intent again and shows the same message.
        messageView.setText(getIntent().getStringExtra("MSG"));
    }
}
