/*
 * Returns true only when the password has at least one digit and at least one letter anywhere in
 * it; other characters are ignored and an empty string gives false. Character.isLetter also
 * accepts non-ASCII letters.
 */
package com.yl.mine.util;

public class PasswordFormatChecker {

    public static boolean hasDigitAndLetter(String password) {

        boolean digitFlag = false;
        boolean letterFlag = false;

        for(int i = 0; i < password.length(); i++) {

            if(Character.isDigit(password.charAt(i))) {
                digitFlag = true;
            }

            if(Character.isLetter(password.charAt(i))) {
                letterFlag = true;
            }
        }

        return (digitFlag && letterFlag);
    }
}
