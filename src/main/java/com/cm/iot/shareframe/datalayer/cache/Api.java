/*
 * Pairs an API namespace and name; both default to empty strings.
 */
package com.cm.iot.shareframe.datalayer.cache;

public class Api {

    public String ns;
    public String name;

    public Api(){ns=""; name="";}
    public Api(String ns, String name){
        this.ns=ns;this.name=name;
    }
}
