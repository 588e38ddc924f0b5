package net.rendatec.desktop.runtime;

import java.util.HashMap;
import java.util.Map;

/**
 * Operation requested from a {@link Module}: the module id, the operation
 * code, the tramit it belongs to, the user and any extra parameters.
 */
public class Request {

    private String module;

    private String operationCode;

    private String tramitId;

    private String userName;

    /**
     * Starts as an empty map. setParams replaces it, and a null map there makes getParam and
     * addParam throw.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    public String getTramitId() {
        return tramitId;
    }

    public void setTramitId(String tramitId) {
        this.tramitId = tramitId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Retrieves a parameter as text, or null when it is not set.
     */
    public String getParam(String name) {
        Object value = params.get(name);
        // Any value type is turned to text with toString, so the number 125000 comes back as
        // "125000".
        return value == null ? null : value.toString();
    }

    public void addParam(String name, Object value) {
        // An existing name is overwritten.
        params.put(name, value);
    }

}
