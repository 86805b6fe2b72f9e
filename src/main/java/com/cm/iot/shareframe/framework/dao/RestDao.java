/*
 * Subclasses name a resource URI, and this class turns each CRUD call into one HTTP request. The
 * public methods pick the target URI and delegate to protected overloads, which build a new
 * ClientResource per call, send it and wrap any ResourceException in DaoException. Creation posts
 * to the bare resource URI, while reads, updates, deletes and patches go to the objId URI. The
 * String-returning overloads ask for the raw reply text.
 */
package com.cm.iot.shareframe.framework.dao;

import com.cm.iot.shareframe.core.restful.ClientResource;
import com.cm.iot.shareframe.core.restful.ResourceException;
import com.cm.iot.shareframe.datalayer.cache.Api;
import com.cm.iot.shareframe.framework.exception.DaoException;

import java.io.File;
import java.util.Map;

/**
 * REST DAO over ClientResource. param is bound to the query string, data is the request entity (a
 * Map is sent as form fields, a String as JSON text), and the answer comes back converted to the
 * asked class (String stays raw). Request failures are thrown as DaoException.
 */
public abstract class RestDao<T> extends HttpBaseDao<T> {

    public RestDao() {
    }

    public RestDao(String objId) {
        super(objId);
    }

    protected abstract String getResourceUri();

    /**
     * Cache namespace of this DAO: one per DAO class.
     */
    public Api getApi() {
        // A new Api is built on every call; DAO classes with the same simple name in different
        // packages share one namespace.
        return new Api("dao", getClass().getSimpleName());
    }

    /**
     * The resource URI, plus "/objId" when an objId is set.
     */
    protected String getObjUri() {
        // Example: resource URI "/devices" with objId "42" gives "/devices/42"; with no objId the
        // bare "/devices" is used.
        return getObjId() == null ? getResourceUri() : getResourceUri() + "/" + getObjId();
    }

    /**
     * Shared by every verb; get and delete pass null as data, and param is bound to the query
     * string.
     */
    private ClientResource resource(String uri, Object data, Map<String, Object> param) {
        ClientResource resource = new ClientResource(uri);
        resource.bindArgument(param);
        resource.addField(data);
        return resource;
    }

    @Override
    protected <R> R get(String uri, Map<String, Object> param, Class<R> returnClass)
            throws DaoException {
        try {
            // Reads the reply straight into returnClass; a failed request comes back as a
            // DaoException wrapping the ResourceException.
            return resource(uri, null, param).get(returnClass);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    protected <R> R post(String uri, Object data, Map<String, Object> param, Class<R> returnClass)
            throws DaoException {
        try {
            return resource(uri, data, param).post(returnClass);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Multipart upload of file as the part partName; the fields of a Map data go along as text
     * parts.
     */
    protected <R> R postFrom(String uri, Object data, Map<String, Object> param, String partName,
                             File file, Class<R> returnClass) throws DaoException {
        ClientResource resource = resource(uri, data, param);
        // The file is attached to the same resource that already holds the query and fields, so
        // one multipart request carries them all.
        resource.addFile(partName, file);
        try {
            return resource.post(returnClass);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    protected <R> R put(String uri, Object data, Map<String, Object> param, Class<R> returnClass)
            throws DaoException {
        try {
            return resource(uri, data, param).put(returnClass);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    protected <R> R delete(String uri, Map<String, Object> param, Class<R> returnClass)
            throws DaoException {
        try {
            return resource(uri, null, param).delete(returnClass);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    protected <R> R patch(String uri, Map<String, Object> data, Map<String, Object> param,
                          Class<R> returnClass) throws DaoException {
        try {
            // Only Map data is accepted here, so a patch always goes out as form fields.
            return resource(uri, data, param).patch(returnClass);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    @Override
    public T get(Map<String, Object> param) throws DaoException {
        // getEntityClass comes from the parent class, so the reply is converted to this DAO's
        // entity type.
        return get(getObjUri(), param, getEntityClass());
    }

    @Override
    public <R> R post(T data, Map<String, Object> param, Class<R> returnClass) throws DaoException {
        // Posts to the collection URI even when an objId is set.
        return post(getResourceUri(), data, param, returnClass);
    }

    @Override
    public String post(T data, Map<String, Object> param) throws DaoException {
        // String.class keeps the reply as raw text.
        return post(data, param, String.class);
    }

    @Override
    public <R> R put(T data, Map<String, Object> param, Class<R> returnClass) throws DaoException {
        return put(getObjUri(), data, param, returnClass);
    }

    @Override
    public String put(T data, Map<String, Object> param) throws DaoException {
        return put(data, param, String.class);
    }

    @Override
    public <R> R delete(Map<String, Object> param, Class<R> returnClass) throws DaoException {
        // Deletes the single object when an objId is set, and the whole resource URI otherwise.
        return delete(getObjUri(), param, returnClass);
    }

    @Override
    public String delete(Map<String, Object> param) throws DaoException {
        return delete(param, String.class);
    }

    @Override
    public <R> R patch(Map<String, Object> data, Map<String, Object> param, Class<R> returnClass)
            throws DaoException {
        return patch(getObjUri(), data, param, returnClass);
    }

    @Override
    public String patch(Map<String, Object> data, Map<String, Object> param) throws DaoException {
        return patch(data, param, String.class);
    }
}
