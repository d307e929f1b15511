/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * An ad response carries no headers, since no ad request is made. */
package com.youdao.sdk.other;

public class AdResponse {

    public String getHeader(ResponseHeader header) {
        return null;
    }
}
