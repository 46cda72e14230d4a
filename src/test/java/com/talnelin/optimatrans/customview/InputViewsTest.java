/*
 * Robolectric tests of the app's input views, hosted by a started plain Activity, checking their
 * text handling and the toasts their checks raise. PlateNumberInputView trims input, cuts it to
 * the set length and fails checkVerifyCode below that length. PasswordInputView is tested in its
 * default password mode and in PHONE_MODE and USER_MODE. Each mode cuts text to a maximum, and
 * check() returns false with a toast on an invalid value. The other tests cover masking with the
 * eye button, and the clear button together with the change listener.
 */
package com.talnelin.optimatrans.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Plate and login/register input rules: trimming, length limits and the checks with their toasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void plateInputIsTrimmedCappedAndCheckedAgainstTheLength() {
        PlateNumberInputView plate = new PlateNumberInputView(activity, null);
        // With length 6, " A1234 " trims to five characters, so the check fails with the length
        // toast.
        plate.setPasswordLength(6);
        plate.setText(" A1234 ");
        assertEquals("A1234", plate.getTextValue());
        assertFalse(plate.checkVerifyCode());
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());

        // Seven characters are cut to the first six, which pass.
        plate.setText("A123456");
        assertEquals("A12345", plate.getTextValue());
        assertTrue(plate.checkVerifyCode());

        // 新能源车牌多一位
        plate.setPasswordLength(7);
        // After the length is raised to 7, a seven-character value is kept whole and passes.
        plate.setTextValue("D123456");
        assertEquals("D123456", plate.getTextValue());
        assertTrue(plate.checkVerifyCode());
    }

    @Test
    public void passwordModeNeedsSixToSixteenLettersOrDigits() {
        PasswordInputView pwd = new PasswordInputView(activity);
        // An empty field fails with its own toast before the format rule applies; five characters
        // then fail the 6 to 16 rule.
        assertFalse(pwd.check());
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        pwd.setText("abc12");
        assertFalse(pwd.check());
        assertEquals("请输入6～16位数字或大小写字母", ShadowToast.getTextOfLatestToast());
        // The surrounding spaces are trimmed, which leaves six valid characters.
        pwd.setText(" Abc123 ");
        assertTrue(pwd.check());
        // Twenty characters are cut to the first sixteen.
        pwd.setText("abcdefghij0123456789");
        assertEquals("abcdefghij012345", pwd.getText());
    }

    @Test
    public void passwordIsMaskedUntilTheEyeIsTapped() {
        PasswordInputView pwd = new PasswordInputView(activity);
        // The field is masked by default, and each tap of the eye switches between masked and
        // plain text.
        assertTrue(pwd.getPasswordView().getTransformationMethod() instanceof PasswordTransformationMethod);
        pwd.getIv_eye().performClick();
        assertTrue(pwd.getPasswordView().getTransformationMethod() instanceof HideReturnsTransformationMethod);
        pwd.getIv_eye().performClick();
        assertTrue(pwd.getPasswordView().getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void typedTextShowsTheClearButtonWhichEmptiesTheField() {
        PasswordInputView pwd = new PasswordInputView(activity);
        final String[] seen = {null};
        // The listener receives the new text. The clear button is visible while there is text and
        // is GONE after clearing.
        pwd.setTextChangeListener(s -> seen[0] = s);
        pwd.setText("abc");
        assertEquals("abc", seen[0]);
        assertEquals(View.VISIBLE, pwd.getIv_clear().getVisibility());
        pwd.getIv_clear().performClick();
        assertTrue(pwd.isEmpty());
        assertEquals(View.GONE, pwd.getIv_clear().getVisibility());
    }

    @Test
    public void phoneModeNeedsElevenDigitsStartingWithOne() {
        PasswordInputView phone = new PasswordInputView(activity);
        phone.setMode(PasswordInputView.PHONE_MODE);
        // Ten digits fail with the phone toast, and eleven digits starting with 2 fail as well;
        // twelve digits are cut to eleven, which pass.
        phone.setText("1380013800");
        assertFalse(phone.check());
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("23800138000");
        assertFalse(phone.check());
        phone.setText("138001380001");
        assertEquals("13800138000", phone.getText());
        assertTrue(phone.check());
    }

    @Test
    public void userModeNeedsAChineseNameOfAtMostTenCharacters() {
        PasswordInputView name = new PasswordInputView(activity);
        name.setMode(PasswordInputView.USER_MODE);
        // An empty name fails with the name toast and Latin letters fail the Chinese-characters
        // rule; eleven Chinese characters are cut to ten.
        assertFalse(name.check());
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        name.setText("zhang");
        assertFalse(name.check());
        assertEquals("姓名必须由汉字组成，且不得包含敏感词汇", ShadowToast.getTextOfLatestToast());
        name.setText("张三");
        assertTrue(name.check());
        name.setText("一二三四五六七八九十百");
        assertEquals("一二三四五六七八九十", name.getText());
    }
}
