/*
 * Hook run before sending; throwing stops the remaining hooks.
 */
package com.cm.iot.shareframe.core.security;

import com.cm.iot.shareframe.core.restful.ResourceException;

public interface BeforeSendHandler
{
   public void handle(IRequestDelegate request) throws ResourceException;
}
