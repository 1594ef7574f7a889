/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.dorsaza.upos.sdk;

public interface SdkEvent {
}
