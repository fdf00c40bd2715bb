package com.telnozo.starfactory.action;

import android.content.Intent;

/**
 * EventBus event: a message tag plus an optional Intent carrying the extras.
 */
public class EventAction {

    private Intent intent;
    private String messageTag;

    public EventAction(Intent intent, String messageTag) {
        this.intent = intent;
        this.messageTag = messageTag;
    }

    /** The int carries nothing a subscriber reads; the event holds no Intent. */
    public EventAction(int what, String messageTag) {
        this((Intent) null, messageTag);
    }

    public Intent getIntent() {
        return intent;
    }

    public String getMessageTag() {
        return messageTag;
    }
}
