/*
 * Receives a load's result string: network data, fresh or stale cache, or failure.
 */
package com.seltaro.yundongker.interfaces;

public interface LoadDataHandler {
	void loadDataFromNetSuccess(String data);
	void loadDataFromDBNotRefresh(String data);
	void loadDataFromDBNeedRefresh(String data);
	void loadDataFailed(String data);
}
