/*
 * Single-method callback handing back a dialog fragment and a boolean state.
 */
package com.talnelin.optimatrans.customview;

import android.app.DialogFragment;

public  interface OnDiaClickListener {
    void setClick(DialogFragment dia, boolean state);
}
