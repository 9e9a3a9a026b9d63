/*
 * Callback for an id lookup: onSuccess with the id, or onError with a message.
 */
package com.dorronex.xblpy.payment.listener;

public interface GetOppoIdListener {

    public void onSuccess(String Id);

    public void onError(String msg);
}
