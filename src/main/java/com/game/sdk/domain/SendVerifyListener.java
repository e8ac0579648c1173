/*
 * Declares four hooks for choosing or triggering voice versus SMS verification codes.
 */
package com.game.sdk.domain;

public interface SendVerifyListener {
    void yesVoice();
    void taskVoice();
    void clickVoice();
    void clickSms();
}
