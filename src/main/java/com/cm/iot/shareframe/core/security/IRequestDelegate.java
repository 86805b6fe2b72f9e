/*
 * Request view for security hooks: method, host, path, header setting.
 */
package com.cm.iot.shareframe.core.security;

public interface IRequestDelegate
{

    public int getMethod();

    public void setRequestHead(String name, String value);

    public String getHost();

    public String getURI();
}
