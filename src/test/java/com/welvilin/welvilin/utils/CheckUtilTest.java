/*
 * Pins down CheckUtil's validators with one valid value and near misses each. A 10-digit mobile, a
 * mobile with a letter, an empty mobile, a 5-character password, a password with a symbol, a null
 * password and a 5-digit code must all be rejected.
 */
package com.welvilin.welvilin.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckUtilTest {

    @Test
    public void mobileIsElevenDigits() {
        assertTrue(CheckUtil.isMobile("13800000000"));
        assertFalse(CheckUtil.isMobile("1380000000"));
        assertFalse(CheckUtil.isMobile("1380000000a"));
        assertFalse(CheckUtil.isMobile(""));
    }

    @Test
    public void passwordIsSixToThirtyLettersOrDigits() {
        assertTrue(CheckUtil.isValidPwd("abc123"));
        assertFalse(CheckUtil.isValidPwd("abc12"));
        assertFalse(CheckUtil.isValidPwd("abc12!"));
        assertFalse(CheckUtil.isValidPwd(null));
    }

    @Test
    public void checkCodeIsFourDigits() {
        assertTrue(CheckUtil.isValidCheckCode("0427"));
        assertFalse(CheckUtil.isValidCheckCode("04271"));
    }
}
