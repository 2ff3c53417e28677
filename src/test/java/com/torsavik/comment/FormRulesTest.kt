/*
 * Pins down the form checks by example: each check gets strings that pass and strings that each
 * break one rule.
 */
package com.torsavik.comment

import com.torsavik.comment.ext.util.isCardId
import com.torsavik.comment.ext.util.isInvalid
import com.torsavik.comment.ext.util.isNumber
import com.torsavik.comment.ext.util.isPhone
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The verdicts the login, password, relative and family-doctor sign forms act on. */
class FormRulesTest {

    @Test
    fun phoneIsAnElevenDigitMainlandMobile() {
        assertTrue("13800138000".isPhone())
        assertTrue("19912345678".isPhone())
        // Right length, but 12 is not an accepted start.
        assertFalse("12800138000".isPhone())
        assertFalse("1380013800".isPhone())
        assertFalse("138001380001".isPhone())
        assertFalse("1380013800a".isPhone())
    }

    @Test
    fun cardIdNeedsDateAndCheckDigit() {
        assertTrue("11010519491231002X".isCardId())
        assertTrue("11010519491231002x".isCardId())
        assertTrue("320102198705120619".isCardId())
        // Differs from the line above only in its last digit, so the check digit alone fails it.
        assertFalse("320102198705120618".isCardId())
        // Month 13 fails the date rule.
        assertFalse("320102198713120619".isCardId())
        assertFalse("110105491231002".isCardId())
    }

    @Test
    fun passwordIsInvalidWithoutLettersAndDigits() {
        assertFalse("abc12345".isInvalid())
        assertFalse("Pass_word9".isInvalid())
        assertTrue("12345678".isInvalid())
        assertTrue("abcdefgh".isInvalid())
        assertTrue("abc 12345".isInvalid())
        // Letters and digits are present, but the non-ASCII characters still make it invalid.
        assertTrue("密码abc12345".isInvalid())
    }

    @Test
    fun numbersAreDigitsWithAnOptionalFraction() {
        assertTrue("120".isNumber())
        assertTrue("116.397".isNumber())
        // isNumber takes a nullable receiver; null is not a number.
        assertFalse(null.isNumber())
        assertFalse("".isNumber())
        assertFalse("12a".isNumber())
    }
}
