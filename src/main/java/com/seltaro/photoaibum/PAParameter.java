package com.seltaro.photoaibum;

/**
 * Intent extra keys read by PhotoActivity; each absent key falls back to the default it reads
 * with: 9 pictures, course step use, String return, multi-select.
 */
public interface PAParameter {
	/** 选择图片的张数 类型为int (为空时默认为9张) */
	public static final String	PIC_NUMBER_MAX		= "chooseMaxNum";
	/** 图片使用类型 类型为int 目前类型:0,课程步骤;1,视觉圈 可不填 默认为课程步骤 */
	public static final String	PIC_USE			= "pic_use";
	/** 图片返回类型 类型为int 可不填 默认为以String形式返回 */
	public static final String	PIC_RETURNS_TYPE	= "returns_type";
	/** 是否单选 类型为 boolean 可不填 默认为false多选形式 ，为true时为 单选*/
	public static final String	PIC_NUMBER_ONE		= "isSingle";

	// ======定义具体的图片使用值
	public interface PicUserValue {
		/** 值:0;图片使用类型为课程步骤 **/
		public static final int	PIC_USE_COURSE_STEP	= 0;
		/** 值:1;图片使用类型为视觉圈 **/
		public static final int	PIC_USE_SGQ			= 1;
	}

	// ======定义具体的图片返回类型值
	public interface PicReturnType {
		/** 值:0;图片返回以String形式返回 **/
		public static final int	PIC_RETURNS_TYPE_STRING		= 0;
		/** 值:1;图片返回以Object形式返回 **/
		public static final int	PIC_RETURNS_TYPE_OBJECT		= 1;
	}
}
