/*
 * Carries recognized speech text to EventBus subscribers as one string.
 */
package com.elnora.yxc.bean;

import java.io.Serializable;

public class SpeechEvent implements Serializable {

    public String data;

    public SpeechEvent(String text) {
        this.data = text;
    }

}
