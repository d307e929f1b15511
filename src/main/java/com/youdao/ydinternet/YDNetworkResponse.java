/*
 * Volley NetworkResponse that also carries an array of Apache HTTP headers. The array can hold
 * repeated header names, which a String-to-String map keeps only once. Each constructor forwards
 * to the matching NetworkResponse constructor and stores the array reference as given.
 */
package com.youdao.ydinternet;

import com.android.volley.NetworkResponse;

import java.util.Map;

import org.apache.http.Header;

public class YDNetworkResponse extends NetworkResponse {
    public final Header[] allHeaders;

    public YDNetworkResponse(byte[] data, Header[] allHeaders) {
        super(data);
        this.allHeaders = allHeaders;
    }

    public YDNetworkResponse(byte[] data, Map<String, String> headers, Header[] allHeaders) {
        super(data, headers);
        this.allHeaders = allHeaders;
    }

    public YDNetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified,
            Header[] allHeaders) {
        super(statusCode, data, headers, notModified);
        this.allHeaders = allHeaders;
    }

    public YDNetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified,
            long networkTimeMs, Header[] allHeaders) {
        super(statusCode, data, headers, notModified, networkTimeMs);
        this.allHeaders = allHeaders;
    }
}
