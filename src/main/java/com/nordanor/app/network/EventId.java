/*
 * Integer codes that name each backend operation the app can request, spread over several constant
 * groups. Taken together the groups cover 0 to 91 with no gaps and no repeats, so a code
 * identifies exactly one operation and the next free code is 92.
 */
package com.nordanor.app.network;

/**
 * 后台服务操作ID
 * 
 */
public class EventId {
	/**
	 * Codes 0 to 27 cover login, basic account calls and live vehicle tracking; the later groups
	 * continue the sequence from 28.
	 */
	public static final int init = 0, // 0 初始化
			signin = 1,// 1 登录
			availableObjList = 2, // 2 获取绑定车辆
			brandsNewsList = 3, // 3 新闻资讯
			feedback = 4, // 4 意见反馈
			monthStatistics = 5, // 5 月行车统计
			fuelStatistics = 6, // 6 判断油（月统计）
			changepassword = 7, // 7 改密码
			updatauserInfomobile = 8, // 8 修改手机号码
			getProvList = 9, // 9 获取省列表
			getCityList = 10, // 10获取市列表
			modifyCityInfo = 11, // 11查询当前城市

			serviceObjsRealTrack = 12, // 12 实时要车
			vehicleDynamicInfo = 13, // 13 实时数据
			vehicleTrackPressData = 14, // 14 实时行车压缩数据
			trackSegmentList = 15, // 15 （按状态）行车详情列表
			trackSegmentListWithTime = 16,// 16 （按时间）行车详情列表
			segTrackPressData = 17, // 17 行程分段压缩数据
			indVecMStatusList = 18,// 18异常详情列表(异常事件)
			indMaintainHisList = 19, // 19 维修保养
			insuranceCorpList = 20,// 20 保险公司列表
			vehicleProperty = 21, // 21 车辆详情下的一级菜单
			vehicleTroubleCode = 22, // 22 当前故障码
			vehicleTroubleCodeHis = 23,// 23 故障
			syncPushId = 24, // 24同步pushId
			getRealTimeDetectHtml = 25,// 25实时检测
			vehiclePosition = 26, // 26 获取车辆最新经纬度
			vehicleDetail = 27;// 27 用于判断车型信息是否完整

	/**
	 * peccquery here (28) and peccquery_up further down (90) are separate codes and must not be
	 * confused.
	 */
	public static final int peccquery = 28,// peccquery
			modVehicleProperty = 29,// 基本属性信息
			modSalesProperty = 30, // 车辆销售信息
			modCommProperty = 31, // 参数配置信息
			modInsurProperty = 32; // 保险

	// 车型库
	public static final int vehicleBrandInfo = 33, // 品牌指导价
			vehicleProductInfo = 34, // 品牌车型参数信息
			vehicleDisplacementList = 35, // 品牌车型排量列表
			shareTrack = 36;

	/**
	 * giftExchange (38) and exchangeGift (47) carry the same note but are distinct values, so each
	 * one names its own operation.
	 */
	public static final int secondHandCar = 37, // 二手车
			giftExchange = 38, // 礼品兑换
			renewalCalculation = 39, // 续保估价
			listDepartment = 40, // 获取道路救援部门列表
			verifCode = 41, // 获取短信验证码
			addVehicle = 42; // 增加车辆

	/**
	 * Code 49 sits on its own declaration just after this group; the next group resumes at 50.
	 */
	public static final int cmsInfo4zt = 43,
			unBindDeviceVehicle = 44, // 通知解绑到后台
			cmsHomePage4zt = 45,// 获取CMS
			driveBooking = 46, // 陪驾接口
			exchangeGift = 47, // 礼品兑换
			repairHistory = 48;// 维修预约历史记录

	// 二手车完善
	public static final int secondhandVehicleInfo = 49;

	public static final int getBrandStoreList = 50,
			getBrandList = 51, // 获取维修保养品牌DiCT
			repaieBooking = 52, // 维修保养预约
			saleSecondhandVehicle = 53, // 寄卖二手车
			getStoreList = 54, // 获取服务站店列表
			getRentVehicleList = 55,
			getRentVehicleInfo = 56,
			getAllBrandList = 57; // 获取车型库下所有品牌
	public static final int getGoodsList = 58,
			firstPageData = 59;

	public static final int getWeatherAndWashIndex = 60, // 获取天气，洗车指数和空气质量指数
			getCredits = 61, // 获取用户当前积分和车辆状况评价及得分
			getVehicleRest = 62, // 获取用户30公里内的休息区
			ztGetLastVehicleExam = 63,
			corpCityList = 64, // 违章数据接口集
			userComplaint = 65; // 用户投诉

	/**
	 * vehicleProductInfoV2 (67) is a code separate from vehicleProductInfo (34), so both
	 * operations can be requested.
	 */
	public static final int verifVIP = 66,
			vehicleProductInfoV2 = 67, // 品牌车型参数信息
			getVehicleExamEvent = 68, // 获取指定车的检测事件
			paidInFull = 69, // 全款购车计划
			paidInLoan = 70; // 贷款购车计划

	/**
	 * Codes 71 to 76 cover the vehicle model catalogue and device binding, and sit apart from the
	 * older catalogue codes 33 to 35.
	 */
	public static final int ztVehicleBrandInfo = 71, // 车辆品牌
			vehicleStyleInfo = 72, // 车辆款型
			vehicleProductPic = 73, // 车辆款型图片
			vehicleStyleDetail = 74, // 车辆款型详情
			bindDeviceVehicle = 75, // 绑定设备车辆
			getGrantedVehicleList = 76; // 被授权车列表 所有已绑定的车 包括关注的车
	/**
	 * Highest code is 91 (getRelationBizDetail); a new operation should take 92 to keep every
	 * value unique.
	 */
	public static final int transformVehiclePublicState = 77, // 转换车辆共享 授权 状态
			transformVehicleInvisibleState = 78, // 转换车辆隐身
			updateUserOwnStore = 79, // 修改所属服务站
			ztRescueSave = 80, // 道路救援保存信息给后台
			initVehicleServiceDef = 81, // 初始化车辆服务项
			userPasswordReset = 82, // 车俩通用 重置密码
			ztCityStore = 83, // 根据城市获取服务站列表
			ztGetVehicleInfo = 84, // 获取车辆服务信息
			mallShopDetail = 85, // 线上商店信息
			ztSendSMS = 86,
			ztGetPhones = 87,// 获取车辆服务站联络人信息
			getStorePhones = 88,// 获取服务站联络人信息
			getGoodsStyle = 89,
			peccquery_up = 90,// 修改用户车辆信息 api
			getRelationBizDetail = 91;// 获取除自己外的又一方的账号 车牌信息及详情
}
