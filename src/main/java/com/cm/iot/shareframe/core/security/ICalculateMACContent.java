/*
 * Builds MAC content text for a request, given a token flag.
 */
package com.cm.iot.shareframe.core.security;

public interface ICalculateMACContent
{
   public String getMACContent(IRequestDelegate requestDelegate, boolean isToken);
}
