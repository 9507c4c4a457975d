package com.quavanor.litener;

import android.os.Bundle;

/**
 * 监听类
 * 
 */
public interface OperatListener {
	/**
	 * Operation codes passed as the first argument of onOperate; each implementer decides which
	 * codes it handles.
	 */
	public final static int MSG_SYS = 1; // 系统信息
	public final static int CHANGE = 2; // 改变
	public final static int REFRESH = 3; // 刷新
	public final static int SKIP = 4; // 跳转

	/**
	 * 接口回调方法 拓展以payload 为单位
	 * @param OperatCode
	 * @param payload
	 */
	public void onOperate(int OperatCode, Bundle payload);
}
