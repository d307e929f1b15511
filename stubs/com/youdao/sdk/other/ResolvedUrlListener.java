/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * Told about the landing URL a click resolves to. */
package com.youdao.sdk.other;

public interface ResolvedUrlListener {
}
