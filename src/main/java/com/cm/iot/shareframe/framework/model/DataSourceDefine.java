package com.cm.iot.shareframe.framework.model;

import com.cm.iot.shareframe.datalayer.cache.Api;

/**
 * Declares one data source. Turned into a map by Jackson, its property names are the keys
 * DataLayerBase.addDataSource reads: apiId, type ("cacheProxy"), mode ("list"/"detail"), api (the
 * resource url), pagesize and increment (1 = incremental list).
 */
public class DataSourceDefine {
    private Api apiId;
    private String type;
    private String mode;
    private String api;
    private int pagesize = 20;
    private int increment;

    public DataSourceDefine withApiId(Api apiId) {
        this.apiId = apiId;
        return this;
    }

    public DataSourceDefine withMode(String mode) {
        this.mode = mode;
        return this;
    }

    public DataSourceDefine withApi(String api) {
        this.api = api;
        return this;
    }

    public Api getApiId() {
        return apiId;
    }

    public void setApiId(Api apiId) {
        this.apiId = apiId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getApi() {
        return api;
    }

    public int getPagesize() {
        return pagesize;
    }

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }
}
