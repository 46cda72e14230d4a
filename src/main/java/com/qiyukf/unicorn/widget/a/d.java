package com.qiyukf.unicorn.widget.a;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qiyukf.unicorn.R;

/**
 * 评价输入对话框
 */
public final class d extends Dialog implements View.OnClickListener {
    private View a;
    private EditText b_3;
    private Button c;
    private String e;
    private a d_3;
    /**
     * Submit is enabled only when the trimmed input is non-empty, so whitespace-only input counts
     * as empty.
     */
    private TextWatcher f = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public final void afterTextChanged(Editable editable) {
            d.this.c.setEnabled(d.this.a().length() > 0);
        }
    };

    public d(Context context) {
        super(context, R.style.ysf_dialog_default_style);
        View view = LayoutInflater.from(context).inflate(R.layout.ysf_dialog_input_evaluation, new LinearLayout(context), false);
        this.setContentView(view);
        // The dialog cannot be dismissed by back or outside touch; it closes only through the
        // close or submit button.
        this.setCancelable(false);
        this.a = view.findViewById(R.id.ysf_dialog_input_close);
        this.b_3 = (EditText)view.findViewById(R.id.ysf_dialog_input_edit);
        this.c = (Button)view.findViewById(R.id.ysf_dialog_input_submit);
        this.a.setOnClickListener(this);
        this.c.setOnClickListener(this);
        this.b_3.addTextChangedListener(this.f);
    }

    private String a() {
        return this.b_3.getText().toString().trim();
    }

    public final d a(a listener) {
        this.d_3 = listener;
        return this;
    }

    public final d a(String content, String hint) {
        // Null content is stored as "" so the close button's comparison with the current text
        // always has a value.
        this.e = content == null ? "" : content;
        this.b_3.setText(this.e);
        this.b_3.setHint(hint);
        // Puts the cursor after the prefilled text.
        this.b_3.setSelection(this.b_3.length());
        return this;
    }

    @Override
    public final void cancel() {
        com.qiyukf.basesdk.c.d.b.b(this.b_3);
        super.cancel();
    }

    // 关闭 提交逻辑
    @Override
    public final void onClick(View v) {
        if (v == this.a) {
            // The dialog is cancelled before asking; if the trimmed text differs from the initial
            // content, a confirmation follows where choice 0 abandons through the listener and
            // choice 1 reopens this dialog with the edited text still in place.
            this.cancel();
            if (!this.a().equals(this.e)) {
                g.a(this.getContext(), "确定放弃编辑吗？", false, new g.a() {
                    @Override
                    public final void a(int which) {
                        if (which == 0 && d.this.d_3 != null) {
                            d.this.d_3.a();
                        }

                        if (which == 1) {
                            d.this.show();
                        }

                    }
                });
            } else if (this.d_3 != null) {
                this.d_3.a();
            }
        } else if (v == this.c && this.d_3 != null) {
            // The listener receives the trimmed text before the dialog closes; with no listener
            // set, submit does nothing.
            this.d_3.a(this.a());
            this.cancel();
        }

    }

    /**
     * a(String) receives submitted text; a() is called when editing is abandoned.
     */
    public interface a {
        void a(String text);

        void a();
    }
}
