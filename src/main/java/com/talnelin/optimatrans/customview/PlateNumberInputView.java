/*
 * An EditText that draws its own row of outlined boxes, one per expected character, and paints
 * each entered character centred in its box. The constructor reads sizes and colours from the
 * VerifyCodeInputView styled attributes, falling back to sp-scaled defaults, and sets up three
 * paints. onTextChanged caches the trimmed text and its length, and onDraw reads both to place the
 * characters and, while focused, outline the next empty box. Setters change a field and its paint,
 * then invalidate to redraw. checkVerifyCode and getTextValue give callers the cached text.
 */
package com.talnelin.optimatrans.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.util.Utils;

/**
 * 自定义的验证码输入框
 */
public class PlateNumberInputView extends AppCompatEditText {
	private int borderColor = Color.LTGRAY; // 边框线颜色
	private float borderWidth = 5; // 边框线宽度
	private float borderRadius = 3; // 边框线的圆角
	private int passwordLength = 6; // 验证码的长度
	private int passwordColor = Color.RED; // 验证码字体颜色
	private int bgColor = Color.RED; // 验证码背景颜色
	private int interval = 0; // 每个验证码框的间距
	private float passwordWidth = 8; // 验证码字体宽度
	private float passwordRadius = 3; // 验证码字体的半径
	private int itemWidth = Utils.dip2px(getContext(), 34); // 输入框宽度
	private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 验证码画笔
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 边框画笔
	private Paint selDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 选中的颜色
	private CharSequence text;
	private int textLength;

	public PlateNumberInputView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// The defaults are scaled from sp to pixels before they serve as attribute fallbacks, and
		// the int cast drops fractions: with a scaledDensity of 2.0 the border width 5 becomes 10
		// px.
		borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, borderWidth, dm); // 边框线宽度
		borderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, borderRadius, dm);
		passwordWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, passwordWidth, dm);
		passwordRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, passwordRadius, dm);

		// 根据id列表从xml中获取资源值
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VerifyCodeInputView, 0, 0);
		// Each getter returns the current field value when the layout does not set that attribute.
		borderColor = typedArray.getColor(R.styleable.VerifyCodeInputView_vciv_border_color, borderColor);
		borderWidth = typedArray.getDimension(R.styleable.VerifyCodeInputView_vciv_border_width, borderWidth);
		borderRadius = typedArray.getDimension(R.styleable.VerifyCodeInputView_vciv_border_radius, borderRadius);
		passwordLength = typedArray.getInt(R.styleable.VerifyCodeInputView_vciv_password_length, passwordLength);
		passwordColor = typedArray.getColor(R.styleable.VerifyCodeInputView_vciv_password_color, passwordColor);
		bgColor = typedArray.getColor(R.styleable.VerifyCodeInputView_vciv_bg_color, bgColor);
		passwordWidth = typedArray.getDimension(R.styleable.VerifyCodeInputView_vciv_password_width, passwordWidth);
		passwordRadius = typedArray.getDimension(R.styleable.VerifyCodeInputView_vciv_password_radius, passwordRadius);
		// The TypedArray is recycled only after every value has been read from it.
		typedArray.recycle();

		// 边框
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);

		// 验证码
		passwordPaint.setStrokeWidth(passwordWidth);
		passwordPaint.setStyle(Paint.Style.FILL);
		passwordPaint.setColor(passwordColor);
		passwordPaint.setTextSize(Utils.sp2px(getContext(), 22));

		// This paint outlines the box that will take the next character, with a fixed 2 px stroke.
		selDividerPaint.setColor(getResources().getColor(R.color.color008ef1));
		selDividerPaint.setStrokeWidth(2);

		// drawborders copies this field into the border paint on every draw, so this colour is
		// used for the boxes until setBorderColor is called.
		borderColor = Color.parseColor("#BBBBBB");
	}

	/**
	 * The gap is in pixels and is added to every box step; no invalidate is called, so it shows on
	 * the next redraw.
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * Box i spans x from (itemWidth + interval) * i to that plus itemWidth, and y from 10 to the
	 * view height. With itemWidth 102 and interval 0, box 2 spans 204 to 306. The stroke width and
	 * corner radius are fixed here, whatever borderWidth and borderRadius hold.
	 */
	private void drawborders(Canvas canvas) {
		int textLeft = getWidth();
		int boder_top = 10;

		int boder_bottom = getHeight();

		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(2);
		borderPaint.setStyle(Paint.Style.STROKE);

		for (int i = 0; i < passwordLength; i++) {
			RectF rect = new RectF((itemWidth + interval) * i, boder_top, itemWidth + (itemWidth + interval) * i,
					boder_bottom);
			canvas.drawRoundRect(rect, 10, 10, borderPaint);
		}

	}

	private void drawSelBorder(Canvas canvas) {
		// Once every box is filled there is no next box to highlight.
		if (textLength == passwordLength) {
			return;
		}
		int textLeft = getWidth();
		int boder_top = 10;
		int boder_bottom = getHeight();

		// Using textLength as the index selects the first empty box: with three characters
		// entered, box 3 is outlined.
		RectF rect = new RectF((itemWidth + interval) * textLength, boder_top,
				(itemWidth + interval) * textLength + itemWidth, boder_bottom);
		selDividerPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(rect, 10, 10, selDividerPaint);
	}

	/**
	 * super.onDraw is not called, so the EditText's own text rendering is replaced by this per-box
	 * drawing. Borders are drawn first so the characters and the highlight paint over them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int measureWidth = getWidth(); // 控件的宽度
		int measureHeight = getHeight(); // 控件的高度

		RectF rect = new RectF(0, 0, measureWidth, measureHeight);

		// 画边框
		borderPaint.setColor(borderColor);
		RectF _rect = new RectF(rect.left + 5, rect.top + 5, rect.right - 5, rect.bottom - 5);

		drawborders(canvas);
		// 画文本
		int TextY = measureHeight / 2;
		int splitWidth = measureWidth / (passwordLength) / 2;
		for (int i = 0; i < textLength; i++) {
			String value = String.valueOf(text.charAt(i));
			Rect bShow = getTextWidth(passwordPaint, value);

			// The glyph is centred in its box as box left plus half the box width minus half the
			// glyph width: with itemWidth 102, interval 0, i = 1 and a glyph 30 px wide, x = 102 +
			// 51 - 15 = 138. The baseline sits 10 dp below the vertical middle.
			int textX = (itemWidth + interval) * i + itemWidth / 2 - bShow.width() / 2;
			canvas.drawText(value, textX, TextY + Utils.dip2px(getContext(), 10), passwordPaint);
		}

		// A focused view draws the highlight over the plain borders; otherwise the borders are
		// drawn a second time.
		if (hasFocus()) {
			drawSelBorder(canvas);
		} else {
			drawborders(canvas);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int count) {
		super.onTextChanged(text, start, before, count);
		// Trimming removes leading and trailing spaces, so textLength counts only the trimmed
		// characters and may differ from the editable's length.
		this.text = text.toString().trim();
		textLength = this.text.toString().length();
		invalidate();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		borderPaint.setColor(borderColor);
		invalidate();
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
		borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	public float getBorderRadius() {
		return borderRadius;
	}

	public void setBorderRadius(float borderRadius) {
		this.borderRadius = borderRadius;
		invalidate();
	}

	public int getPasswordLength() {
		return passwordLength;
	}

	/**
	 * The LengthFilter replaces any existing input filters and caps typing at the new box count.
	 */
	public void setPasswordLength(int passwordLength) {
		this.passwordLength = passwordLength;
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(passwordLength) });
		invalidate();
	}

	public int getPasswordColor() {
		return passwordColor;
	}

	public void setPasswordColor(int passwordColor) {
		this.passwordColor = passwordColor;
		passwordPaint.setColor(passwordColor);
		invalidate();
	}

	public float getPasswordWidth() {
		return passwordWidth;
	}

	public void setPasswordWidth(float passwordWidth) {
		this.passwordWidth = passwordWidth;
		passwordPaint.setStrokeWidth(passwordWidth);
		invalidate();
	}

	public float getPasswordRadius() {
		return passwordRadius;
	}

	public void setPasswordRadius(float passwordRadius) {
		this.passwordRadius = passwordRadius;
		invalidate();
	}

	private static final int defaultSplitLineWidth = 2;
	private static final int defaultContMargin = 5;

	/**
	 * 获取文字宽度
	 * 
	 * @param paint
	 * @param text
	 * @return
	 */
	private Rect getTextWidth(Paint paint, String text) {
		// Only the width of these bounds is used, to centre each character in onDraw.
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect;
	}

	///////////////////////////////////////////////////////////////////////////
	// public method for caller
	///////////////////////////////////////////////////////////////////////////

	/**
	 * 检查验证码的合法性
	 */
	public boolean checkVerifyCode() {
		// Accepts only when the trimmed text fills every box exactly; otherwise a toast asks for
		// that many digits.
		if (textLength != passwordLength) {
			Toast.makeText(getContext(), "请输入" + passwordLength + "位验证码", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 获取在该控件中输入的验证码字符串
	 * 
	 * @return empty string if nothing has been entered
	 */
	public String getTextValue() {
		if (text.length() == 0) {
			return "";
		}

		return String.valueOf(text);
	}

	/**
	 * 设置内容显示
	 * 
	 * @param msg
	 */
	public void setTextValue(String msg) {
		// super.setText fires onTextChanged, which replaces this field with the trimmed text and
		// updates textLength before the redraw.
		this.text = msg;
		super.setText(msg);
	}
}
