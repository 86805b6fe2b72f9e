/*
 * Immutable name and description pair for named types such as media types. Subclasses must define
 * equals and hashCode themselves, because both are redeclared abstract.
 */
package com.cm.iot.shareframe.core.restful;

public abstract class Metadata {
	

    /**
     * Set once in the constructor; there are no setters.
     */
    private String mName;
    private String mDescription;
    
    
    public Metadata(String name, String description) {
        mName = name;
        mDescription = description;
    }
    
    
    /**
     * @return 获取Metadata的名字,例如：APPLICATION_JSON为“application/json”
     */
    public final String getName() {
        return mName;
    }

    /**
     * @return 获取Metadata的描述,例如：APPLICATION_JSON为“JavaScript Object Notation document”
     */
    public final String getDescription() {
    	return mDescription;
    }
    
    
    /**
     *@see java.lang.Object
     */
    @Override
    abstract public boolean equals(Object object);
    
    /**
     *@see java.lang.Object
     */
    @Override
    abstract public int hashCode();
    
}
