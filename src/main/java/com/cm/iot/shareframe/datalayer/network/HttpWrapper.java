/*
 * Collects a url, a method, url arguments and JSON post fields, sends them through ClientResource
 * and keeps the outcome for later reads. Each sendRequest resets the error flag, response text and
 * exception, so getResponse, isError, getException and getRetrievedJson describe only the latest
 * send. Arguments and post fields stay between sends until they are replaced, so one instance can
 * be sent again.
 */
package com.cm.iot.shareframe.datalayer.network;

import com.cm.iot.shareframe.commons.util.language.Json2Std;
import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.core.restful.ClientResourceUtils;
import com.cm.iot.shareframe.core.restful.IHttpClientInterface;
import com.cm.iot.shareframe.core.restful.ResourceException;
import com.cm.iot.shareframe.datalayer.DataSourceGlobalArgument;
import com.cm.iot.shareframe.network.Method;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON request helper of the data layer. Arguments go into the url, post fields make a JSON body
 * (sent for POST, PUT and PATCH); the reply is read as a JSON map, a top-level array as its "Data".
 */
public class HttpWrapper implements IHttpClientInterface {
    private final String mUrl;
    /**
     * Any string other than POST, PUT, PATCH or DELETE is sent as GET.
     */
    private String mMethod = "GET";
    private JSONObject mPostFields = new JSONObject();
    /**
     * Insertion-ordered, so the bound arguments keep the order they were given in.
     */
    private final Map<String, Object> mArguments = new LinkedHashMap<String, Object>();
    private boolean mError;
    private String mResponse;
    private ResourceException mException;

    public HttpWrapper(String url) {
        mUrl = url;
    }

    /**
     * @param post send as POST
     */
    public HttpWrapper(String url, boolean post) {
        this(url);
        if (post) {
            mMethod = "POST";
        }
    }

    public void addPostField(String key, String value) throws JSONException {
        // A repeated key overwrites the earlier value.
        mPostFields.put(key, value);
    }

    public void addPostDictionary(Map<String, Object> fields) throws JSONException {
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            // JSONObject.wrap turns maps, collections and arrays into their JSON forms.
            mPostFields.put(e.getKey(), JSONObject.wrap(e.getValue()));
        }
    }

    public void addPostJsonMap(String json) {
        try {
            // The whole string is parsed before any field is copied, so invalid JSON leaves the
            // existing post fields unchanged.
            JSONObject fields = new JSONObject(json);
            for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
                String key = it.next();
                mPostFields.put(key, fields.get(key));
            }
        } catch (JSONException e) {
            Logger.w(getClass(), "addPostJsonMap:" + e.getMessage());
        }
    }

    /**
     * Replaces the url arguments.
     */
    public void setArguments(Map<String, Object> arguments) {
        // Arguments from earlier calls are dropped, not merged; the map passed in must not be
        // null.
        mArguments.clear();
        mArguments.putAll(arguments);
    }

    /**
     * The url with the bound arguments, not yet sent.
     */
    public ClientResource resource() {
        // Unlike sendRequest, this binds neither the global arguments nor per-send extras, so
        // getFinalUrl shows only this wrapper's own arguments.
        ClientResource resource = new ClientResource(mUrl);
        resource.bindArgument(mArguments);
        return resource;
    }

    @Override
    public boolean sendRequest() {
        return sendRequest(null);
    }

    /**
     * @param extra arguments for this send only (e.g. the page)
     */
    public boolean sendRequest(Map<String, Object> extra) {
        // Starts as an error so that a ResourceException, which skips the assignment below, leaves
        // the call reported as failed.
        mError = true;
        mResponse = null;
        mException = null;
        int method = "POST".equals(mMethod) ? Method.POST : "PUT".equals(mMethod) ? Method.PUT
                : "PATCH".equals(mMethod) ? Method.PATCH : "DELETE".equals(mMethod) ? Method.DELETE : Method.GET;
        ClientResource resource = new ClientResource(mUrl);
        // Bound in order: global arguments first, then this wrapper's arguments, then the per-send
        // extras.
        resource.bindArgument(DataSourceGlobalArgument.arguments());
        resource.bindArgument(mArguments);
        if (extra != null) {
            resource.bindArgument(extra);
        }
        if (method == Method.POST || method == Method.PUT || method == Method.PATCH) {
            resource.addField(getPostFields());
        }
        try {
            HttpResponse response = resource.handelRequest(method);
            mResponse = ClientResourceUtils.readFromInputStream(response);
            // Any status of 300 or above, redirects included, counts as an error; the body is
            // still kept in mResponse.
            mError = response.getStatusLine().getStatusCode() >= 300;
        } catch (ResourceException e) {
            mException = e;
            Logger.w(getClass(), mUrl + ":" + e.getMessage());
        }
        return !mError;
    }

    public void post() {
        // Changes the method for every later send as well, not only this one.
        mMethod = "POST";
        sendRequest();
    }

    @Override
    public boolean isError() {
        return mError;
    }

    public ResourceException getException() {
        return mException;
    }

    public String getResponse() {
        return mResponse;
    }

    public Map<String, Object> getRetrievedJson() {
        // Example: a body "[1,2]" yields a map whose Data holds the list [1, 2]; if the array
        // fails to parse, an empty map comes back.
        if (mResponse != null && mResponse.trim().startsWith("[")) {
            Map<String, Object> map = new HashMap<String, Object>();
            try {
                map.put("Data", Json2Std.getObectMapper().readValue(mResponse, List.class));
            } catch (IOException e) {
                Logger.w(getClass(), "getRetrievedJson:" + e.getMessage());
            }
            return map;
        }
        return new Json2Std(mResponse).getResultMap();
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getMethodString() {
        return mMethod;
    }

    @Override
    public void setMethod(String method) {
        mMethod = method;
    }

    @Override
    public String getPostFields() {
        return mPostFields.toString();
    }

    @Override
    public String getFinalUrl() {
        return resource().getURI();
    }
}
