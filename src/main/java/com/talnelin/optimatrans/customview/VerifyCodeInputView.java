/*
 * Numeric code entry drawn as a row of equal rounded boxes, one per digit, in place of the normal
 * EditText look. The constructor reads the styled attributes, sets up the paints and limits input
 * to passwordLength digits. Each text change stores the trimmed text and redraws; onDraw fills
 * each box, strokes its border with the highlight paint for the next empty box while focused, and
 * centres each entered digit in its box. checkVerifyCode and getTextValue give callers the entered
 * code.
 */
package com.talnelin.optimatrans.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Toast;

import com.talnelin.optimatrans.R;

/**
 * 自定义的验证码输入框，每位验证码一个框
 */
public class VerifyCodeInputView extends AppCompatEditText {
    private int borderColor = Color.parseColor("#BBBBBB"); // 边框线颜色
    private float borderWidth = 2; // 边框线宽度
    private float borderRadius = 10; // 边框线的圆角
    private int passwordLength = 6; // 验证码的长度
    private int passwordColor = Color.BLACK; // 验证码字体颜色
    private int bgColor = Color.TRANSPARENT; // 验证码框背景颜色
    private int interval; // 每个验证码框的间距
    private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 验证码画笔
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 边框画笔
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 背景画笔
    private Paint selDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 选中的颜色
    private String text = "";

    public VerifyCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 8dp gap is converted to pixels with the screen density, e.g. 24 px at density 3.
        interval = (int) (8 * getResources().getDisplayMetrics().density);

        // 根据id列表从xml中获取资源值
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VerifyCodeInputView, 0, 0);
        borderColor = typedArray.getColor(R.styleable.VerifyCodeInputView_vciv_border_color, borderColor);
        borderWidth = typedArray.getDimension(R.styleable.VerifyCodeInputView_vciv_border_width, borderWidth);
        borderRadius = typedArray.getDimension(R.styleable.VerifyCodeInputView_vciv_border_radius, borderRadius);
        // Must be at least 1, because onDraw divides the width by it; it also sets the length
        // filter and the completeness check.
        passwordLength = typedArray.getInt(R.styleable.VerifyCodeInputView_vciv_password_length, passwordLength);
        passwordColor = typedArray.getColor(R.styleable.VerifyCodeInputView_vciv_password_color, passwordColor);
        bgColor = typedArray.getColor(R.styleable.VerifyCodeInputView_vciv_bg_color, bgColor);
        typedArray.recycle();

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        bgPaint.setColor(bgColor);
        passwordPaint.setColor(passwordColor);
        // Digit size follows the EditText's own text size, as already read from XML by the
        // superclass.
        passwordPaint.setTextSize(getTextSize());
        passwordPaint.setTextAlign(Paint.Align.CENTER);
        selDividerPaint.setStyle(Paint.Style.STROKE);
        selDividerPaint.setStrokeWidth(borderWidth);
        selDividerPaint.setColor(getResources().getColor(R.color.color008ef1));

        // 只能输入数字，最多passwordLength位
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces any filters on the view; the length filter keeps text.length() at or below the
        // box count.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        setCursorVisible(false);
        // No background and no cursor, so only what onDraw paints is visible.
        setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 框宽平分控件宽度
        float itemWidth = (getWidth() - interval * (passwordLength - 1)) / (float) passwordLength;
        // Strokes are centred on the path, so the box is inset by half the stroke width to keep
        // the border inside it.
        float half = borderWidth / 2;
        Paint.FontMetrics fm = passwordPaint.getFontMetrics();
        // Ascent is negative, so subtracting the midpoint of ascent and descent from the vertical
        // centre gives a baseline that centres the glyphs.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < passwordLength; i++) {
            float left = (itemWidth + interval) * i;
            RectF rect = new RectF(left + half, half, left + itemWidth - half, getHeight() - half);
            canvas.drawRoundRect(rect, borderRadius, borderRadius, bgPaint);
            // 有焦点时，下一个要输入的框高亮
            boolean selected = hasFocus() && i == text.length();
            // When every box is filled, text.length() equals passwordLength and no box gets the
            // highlight.
            canvas.drawRoundRect(rect, borderRadius, borderRadius, selected ? selDividerPaint : borderPaint);
            if (i < text.length()) {
                canvas.drawText(String.valueOf(text.charAt(i)), left + itemWidth / 2, baseline, passwordPaint);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        // The trimmed copy is what onDraw and getTextValue use.
        this.text = text.toString().trim();
        invalidate();
    }

    /**
     * 检查验证码的合法性
     */
    public boolean checkVerifyCode() {
        // Only the length is checked; a short code shows a toast naming the required length.
        if (text.length() != passwordLength) {
            Toast.makeText(getContext(), "请输入" + passwordLength + "位验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 获取在该控件中输入的验证码字符串
     */
    public String getTextValue() {
        // May be shorter than passwordLength; call checkVerifyCode first when a complete code is
        // needed.
        return text;
    }
}
