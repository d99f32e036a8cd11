/*
 * Holds one identifyCode string. Its toString prints that string in quotes after the class name.
 */
package com.yl.net.model.loginRegisterModel;

public class IdentifyCode {
    public String identifyCode;

    @Override
    public String toString() {
        return "IdentifyCode{" +
                "identifyCode='" + identifyCode + '\'' +
                '}';
    }
}
