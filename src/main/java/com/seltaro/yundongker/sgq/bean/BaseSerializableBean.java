package com.seltaro.yundongker.sgq.bean;

import com.seltaro.yundongker.beans.BaseJsonBean;

/**
 * 圈子模块的基础实体bean: 与 BaseJsonBean 相同（status、info）, 可序列化
 */
public class BaseSerializableBean extends BaseJsonBean {
}
