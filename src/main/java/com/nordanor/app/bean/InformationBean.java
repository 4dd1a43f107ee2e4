package com.nordanor.app.bean;

public class InformationBean {
	/**
	 * All fields are Strings. Flags such as isBigImg and isBanner, and publishTime, must be parsed
	 * by the caller.
	 */
	public static class BrandsNews{
		public  String newsId;			//	资讯ID	 		int
		public  String storeId;			//	商家ID           int
		public  String storeName;		//	商家名称	 		String
		public  String title;			//	标题	    		String
		public  String isBigImg;		//	是否大图	 			int
		public  String imgUrl;			//	图片地址	 		String
		public  String publishTime;		//	发表时间	 		long
		public  String categoryId;		//	一级栏目ID		int
		public  String moduleId;		//	二级栏目ID		int
		public  String isBanner;		//	是否为广告	   		int
		public  String msgId;			//	站内信标志id	 int
	}
}
