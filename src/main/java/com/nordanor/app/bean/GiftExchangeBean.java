package com.nordanor.app.bean;

public class GiftExchangeBean {
	/**
	 * Every field is a String, even where the note names a numeric type.
	 */
	public static class GiftExchange {
		public  String giftId;			//	礼品ID					    Int
		public  String giftName;		//	礼品名称					    String
		public  String picUrl;			//	礼品图片					    String
		public  String needScore;		//	所需积分值				    float
		public  String giftNum;			//	礼品数量					    int
	}
}
