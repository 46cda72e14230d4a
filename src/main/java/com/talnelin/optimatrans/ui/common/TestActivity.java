/*
 * Shows the test layout and gives its testBtn view a click listener that does nothing.
 */
package com.talnelin.optimatrans.ui.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.talnelin.optimatrans.R;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_layout);

        TextView goneTest = (TextView)this.findViewById(R.id.testBtn);

        goneTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
