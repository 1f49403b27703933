/*
 * Wraps a launch-image result in two nested levels: Data carries status, time and an ImageInfo,
 * and ImageInfo carries three image URLs of different sizes. Nothing here chooses a size or reads
 * status; those decisions belong to the caller.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 启动页广告图请求结果Bean
 */
public class LogoInfo extends BaseJsonBean {
	private static final long serialVersionUID = -885395331796002257L;

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * status 为需要更新时，time 和 img 是新的广告图
	 */
	public static class Data {
		/**
		 * Primitive int defaulting to 0; the values that mean an update is needed are not defined
		 * in this class.
		 */
		private int status;
		private String time;
		/**
		 * Null until set, so check it before reading any URL.
		 */
		private ImageInfo img;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public ImageInfo getImg() {
			return img;
		}

		public void setImg(ImageInfo img) {
			this.img = img;
		}

		/**
		 * 按屏幕高度选用的三种尺寸的图片地址
		 */
		public static class ImageInfo {
			private String big_url;
			private String middle_url;
			private String small_url;

			public String getBig_url() {
				return big_url;
			}

			public void setBig_url(String big_url) {
				this.big_url = big_url;
			}

			public String getMiddle_url() {
				return middle_url;
			}

			public void setMiddle_url(String middle_url) {
				this.middle_url = middle_url;
			}

			public String getSmall_url() {
				return small_url;
			}

			public void setSmall_url(String small_url) {
				this.small_url = small_url;
			}
		}
	}
}
