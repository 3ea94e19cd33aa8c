package com.fendabex.android.invest.event;

/**
 * A signal with no content: when one is posted, lists stop refreshing and show the network error
 * page.
 */
public class ValueHolder {
}
