package com.nordanor.app.model;

/**
 * Plain holder. Fields are set directly, and none has a default or a check.
 */
public class PeccCityListInfo {
	public int vin;// int：VIN码查询前位数
	public int ein;// int：发动机后位数
	public String cityName;// String：车牌城市
	public String cityCode;// String：城市代码
	public int provinceId;// int：省编号
	public String provinceName;// String：省名称
	public String provider;// String：车牌省份前缀
}
