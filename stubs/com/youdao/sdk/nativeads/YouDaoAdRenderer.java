/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * Draws one kind of ad. */
package com.youdao.sdk.nativeads;

public interface YouDaoAdRenderer<T> {
}
