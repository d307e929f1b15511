/* Stand-in for the maker's account module, which no registry serves: settings of the sign-in
 * requests. */
package com.youdao.ydaccount.login;

import java.util.HashMap;
import java.util.Map;

public class Params {

    private final Map<String, String> mAdditionalHeaders = new HashMap<String, String>();

    /**
     * Headers sent with every sign-in request. A copy, since callers add their own to it.
     */
    public Map<String, String> getAdditionalHeaders() {
        return new HashMap<String, String>(mAdditionalHeaders);
    }
}
