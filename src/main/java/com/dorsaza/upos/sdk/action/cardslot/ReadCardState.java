package com.dorsaza.upos.sdk.action.cardslot;

/**
 * Lifecycle of a ReadCardAction, read through its public state field.
 */
public enum ReadCardState {
    START_ACTION, // read card action has started
    START_LISTENER, // all sub actions of the read card action have been executed
    LISTENED; // initial state of a read card action
}
