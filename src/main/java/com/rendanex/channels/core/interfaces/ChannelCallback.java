/*
 * Defines how a channel reports results back: one method per kind of operation, plus onResult for
 * free-form JSON.
 */
package com.rendanex.channels.core.interfaces;

import com.rendanex.channels.core.bean.OrderInfo;

/**
 * Results a channel reports back to its caller. A code of 0 means success.
 */
public interface ChannelCallback {
	public void onInitResult(int resultCode, String message);

	/**
	 * Overload that adds a data string to the init result.
	 */
	public void onInitResult(int resultCode, String message, String data);

	/**
	 * On login the caller gets the user id and session string alongside the code.
	 */
	public void onLoginResult(int resultCode, String userId, String session, String message);

	public void onLogoutResult(int resultCode, String message);

	public void onExitResult(int resultCode, String message);

	public void onResult(String jsonStr);

	/**
	 * The second parameter carries the whole OrderInfo, despite its name orderId.
	 */
	public void onPayResult(int resultCode, OrderInfo orderId, String message);
}
