/*
 * Modal dialog for typing an evaluation comment. a(String, String) seeds the text and hint, and
 * a(a) registers the callback. A text watcher enables Submit only while the trimmed input is
 * non-empty. Closing with unchanged text calls the listener's no-argument method. Closing with
 * changed text cancels the dialog and asks for confirmation first, and may reopen it. Submit
 * passes the trimmed text to the listener and then cancels.
 */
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
    private View closeButton;
    private EditText input;
    private Button submitButton;
    /**
     * Kept so that closing can tell whether the user edited anything. It is never null once
     * a(String, String) has run.
     */
    private String initialContent;
    private a listener;
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public final void afterTextChanged(Editable editable) {
            // Compares the trimmed text, so input made only of spaces leaves Submit disabled.
            d.this.submitButton.setEnabled(d.this.inputText().length() > 0);
        }
    };

    public d(Context context) {
        super(context, R.style.ysf_dialog_default_style);
        View view = LayoutInflater.from(context).inflate(R.layout.ysf_dialog_input_evaluation, new LinearLayout(context), false);
        this.setContentView(view);
        // Back and outside touches can't dismiss the dialog; only the close and submit buttons end
        // it.
        this.setCancelable(false);
        this.closeButton = view.findViewById(R.id.ysf_dialog_input_close);
        this.input = (EditText)view.findViewById(R.id.ysf_dialog_input_edit);
        this.submitButton = (Button)view.findViewById(R.id.ysf_dialog_input_submit);
        this.closeButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.input.addTextChangedListener(this.inputWatcher);
    }

    private String inputText() {
        return this.input.getText().toString().trim();
    }

    public final d a(a listener) {
        this.listener = listener;
        return this;
    }

    public final d a(String content, String hint) {
        // Storing "" for null keeps the equals check in onClick from comparing against null.
        this.initialContent = content == null ? "" : content;
        this.input.setText(this.initialContent);
        this.input.setHint(hint);
        // Places the cursor after the seeded text.
        this.input.setSelection(this.input.length());
        return this;
    }

    @Override
    public final void cancel() {
        // Runs the helper on the input field before the dialog is dismissed, on every path that
        // closes it.
        com.qiyukf.basesdk.c.d.b.b(this.input);
        super.cancel();
    }

    // 关闭 提交逻辑
    @Override
    public final void onClick(View v) {
        if (v == this.closeButton) {
            // The dialog is cancelled before the prompt appears, which is why choice 1 calls
            // show() to bring it back. The trimmed input is compared with the untrimmed seed, so a
            // seed of " ok " left unchanged still counts as edited.
            this.cancel();
            if (!this.inputText().equals(this.initialContent)) {
                g.a(this.getContext(), "确定放弃编辑吗？", false, new g.a() {
                    @Override
                    public final void a(int which) {
                        // Choice 0 means abandon: it reports a plain close to the listener. Choice
                        // 1 reopens this dialog with its text still in place.
                        if (which == 0 && d.this.listener != null) {
                            d.this.listener.a();
                        }

                        if (which == 1) {
                            d.this.show();
                        }

                    }
                });
            } else if (this.listener != null) {
                this.listener.a();
            }
        } else if (v == this.submitButton && this.listener != null) {
            // The listener receives the trimmed text before the dialog closes.
            this.listener.a(this.inputText());
            this.cancel();
        }

    }

    public interface a {
        void a(String text);

        void a();
    }
}
