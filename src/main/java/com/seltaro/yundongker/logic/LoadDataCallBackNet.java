/*
 * Base for network-only loads: both cache hooks do nothing, leaving success and failure.
 */
package com.seltaro.yundongker.logic;

public abstract class LoadDataCallBackNet extends LoadDataCallBack{

	@Override
	protected void onDataFromDBNotRefresh(String data) {
		
	}

	@Override
	protected void onDataFromDBNeedRefresh(String data) {
		
	}
	

}
