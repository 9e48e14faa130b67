/*
 * Checks an 18-character ID number in three stages, each returning false on failure: the regex
 * shape, a strictly parsed birth date that is not after the current clock, and a weighted-sum
 * check character.
 */
package com.tellelix.sdk.util;

import java.util.Calendar;

/**
 * 18-character mainland ID number: 17 digits, a birth date (yyyyMMdd at 6..14) not in the
 * future, and the ISO 7064 MOD 11-2 check character.
 */
public class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";

    public static boolean isValid(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        Calendar birth = Calendar.getInstance();
        // Non-lenient, so a date such as month 13 or February 30 makes getTimeInMillis throw
        // instead of rolling over, and the catch turns that into false.
        birth.setLenient(false);
        birth.clear();
        birth.set(Integer.parseInt(idCard.substring(6, 10)),
                Integer.parseInt(idCard.substring(10, 12)) - 1,
                Integer.parseInt(idCard.substring(12, 14)));
        try {
            if (birth.getTimeInMillis() > System.currentTimeMillis()) {
                return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The remainder of sum % 11 indexes CHECKS, so a remainder of 2 expects 'X'; toUpperCase
        // lets a lowercase x match too.
        return Character.toUpperCase(idCard.charAt(17)) == CHECKS.charAt(sum % 11);
    }
}
