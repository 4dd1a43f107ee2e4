package com.nordanor.app.bean;

public class SecondHandCarBean {
	/**
	 * Every field is a String, whatever type the note gives. Numeric and date values such as age,
	 * price and licenseDate need parsing before use.
	 */
	public static class SecondHandCar {
		public  String vehicleId;			//	二手车ID	 	int
		public  String vehicleStyle;		//	车型	  	  String
		public  String age;					//	车龄	  	  int
		public  String distanceRun;			//	行驶里程	  	int
		public  String fuelType;			//	油耗	  	  int
		public  String displacement;		//	排量	  	  String
		public  String licenseDate;			//	上牌日期	  	long
		public  String price;				//	价格	  	  float
		public  String marketPrice;			//	指导价	  	float
		public  String picUrl;				//	图片地址	  string
		public  String publishDate;			//	发布日期	  long
		public  String producingArea;		//	产地	  	  int
		public  String transmissionType;	//	变速箱	  	int
		public  String driveType;			//	驱动类型	  	int
		public  String color;				//	外观颜色	  	String
		public  String innerColor;			//	内饰颜色	  	String
	}
}
