/*
 * Declares one callback method for reporting that a resource update has finished.
 */
package com.youdao.bigbang.community.resourcemanager;

public interface ResourceUpdateCallback {
	void onUpdateFinishCallback();
}
