/*
 * Moves load results reported on any thread onto the thread whose Looper created the object. Each
 * LoadDataHandler method wraps its string in a Message with a result code and posts it to an
 * internal Handler. DataHandler then hands the message back to handleMsg, which routes it by code
 * to one of four abstract hooks that subclasses implement. The object must be constructed on a
 * thread that has a Looper, such as the main thread, because the no-argument Handler constructor
 * binds to the current thread's Looper.
 */
package com.seltaro.yundongker.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seltaro.yundongker.interfaces.LoadDataHandler;

public abstract class LoadDataCallBack implements LoadDataHandler {
	private Handler handler;

	/**
	 * Message.what codes; the failed and error codes both end in onLoadDataFailed, so subclasses
	 * cannot tell them apart.
	 */
	private static final int DATA_FROM_NET_SUCCESS = 0;
	private static final int DATA_FROM_NET_FAILED = 1;
	private static final int DATA_FROM_DB_NEED_REFRESH = 2;
	private static final int DATA_FROM_DB_DOT_REFRESH = 3;
	private static final int DATA_LOAD_ERROR = 4;

	public LoadDataCallBack() {
		handler = new DataHandler(this);
		Looper looper = Looper.myLooper();
	}

	/**
	 * Runs on the Looper's thread and forwards every delivered message to the owning callback's
	 * handleMsg.
	 */
	private static class DataHandler extends Handler {

		private LoadDataCallBack callBack;

		public DataHandler(LoadDataCallBack call) {
			callBack = call;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			callBack.handleMsg(msg);
		}

	}

	protected void handleMsg(Message msg) {
		// Unknown codes are silently ignored, and obj is cast to String, so every posted message
		// must carry a String or null.
		switch (msg.what) {
		case DATA_FROM_NET_SUCCESS:
			onDataFromNetSuccess((String) msg.obj);
			break;
		case DATA_FROM_NET_FAILED:
		case DATA_LOAD_ERROR:
			onLoadDataFailed((String) msg.obj);
			break;
		case DATA_FROM_DB_NEED_REFRESH:
			onDataFromDBNeedRefresh((String) msg.obj);
			break;
		case DATA_FROM_DB_DOT_REFRESH:
			onDataFromDBNotRefresh((String) msg.obj);
			break;
		}
	}

	protected abstract void onDataFromNetSuccess(String data);

	protected abstract void onDataFromDBNotRefresh(String data);

	protected abstract void onDataFromDBNeedRefresh(String data);

	protected abstract void onLoadDataFailed(String data);

	protected void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	/**
	 * Message.obtain reuses a pooled message; the three-argument form also sets handler as its
	 * target, which sendMessage then delivers to.
	 */
	protected Message obtainMessage(int what, String data) {
		Message msg;
		if (handler == null) {
			msg = Message.obtain();
			if (msg != null) {
				msg.what = what;
				msg.obj = data;
			}
		} else {
			msg = Message.obtain(handler, what, data);
		}
		return msg;
	}

	public final void sendNetSuccessMsg(String data) {
		sendMessage(obtainMessage(DATA_FROM_NET_SUCCESS, data));
	}

	public final void sendNetFailedSmg(String data) {
		sendMessage(obtainMessage(DATA_FROM_NET_FAILED, data));
	}

	public final void sendDBNeedRefresh(String data) {
		sendMessage(obtainMessage(DATA_FROM_DB_NEED_REFRESH, data));
	}

	public final void sendDBDontRefresh(String data) {
		sendMessage(obtainMessage(DATA_FROM_DB_DOT_REFRESH, data));
	}

	public final void sendError(String data) {
		sendMessage(obtainMessage(DATA_LOAD_ERROR, data));
	}

	/**
	 * These interface methods only post a message and return at once, so worker threads can call
	 * them while the hooks run later on the Handler's thread.
	 */
	@Override
	public void loadDataFromNetSuccess(String data) {
		sendNetSuccessMsg(data);
	}

	@Override
	public void loadDataFromDBNotRefresh(String data) {
		sendDBDontRefresh(data);
	}

	@Override
	public void loadDataFromDBNeedRefresh(String data) {
		sendDBNeedRefresh(data);
	}

	@Override
	public void loadDataFailed(String data) {
		sendError(data);
	}

}
