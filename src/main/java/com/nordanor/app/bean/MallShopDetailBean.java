package com.nordanor.app.bean;

public class MallShopDetailBean {
	/**
	 * Up to three picture URLs. Numbers and endDate are kept as Strings, so callers must parse
	 * them.
	 */
	public static class MallShopDetail {
		public  String goodsId;		//	商品ID		int
		public  String storeId;		//	店铺ID		int
		public  String brandId;		//	品牌ID		int
		public  String goodsName;		//	商品名称		String
		public  String picUrl;		//	商品图片	    	String
		public  String picUrl2;		//	商品图片	     	String
		public  String picUrl3;		//	商品图片		String
		public  String price;			//	商品价格项		float
		public  String needScore;		//	兑换积分		int
		public  String goodsDesc;		//	商品描述		String
		public  String goodsNum;		//	商品数量		Int
		public  String endDate;		//	兑换截止日期	    	long
	}
}
