/*
 * Failure callback; returning HANDLE_METHOD_CONTINUE ends SecurityDelegate.handleError's chain.
 */
package com.cm.iot.shareframe.core.security;

import com.cm.iot.shareframe.core.restful.ResourceException;

public interface ErrorHandler
{
	public static final int HANDLE_METHOD_NONE = 0;
	public static final int HANDLE_METHOD_CONTINUE = 1;

	public int handle(IRequestDelegate request, ResourceException exception);
}
