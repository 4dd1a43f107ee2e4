/*
 * Holds one trouble record as five strings: code, message, report time, comment and disappear
 * time, all set by the constructor in that order.
 */
package com.nordanor.app.model;

public class VehicleTroubleInfo {
	public VehicleTroubleInfo(String tcCode_, String tcMsg_,
			String tcReportTime_, String tcComment_, String tcDisappearTime_) {
		this.tcCode = tcCode_;
		this.tcMsg = tcMsg_;
		this.tcReportTime = tcReportTime_;
		this.tcComment = tcComment_;
		this.tcDisappearTime = tcDisappearTime_;
	}

	public String tcCode;
	public String tcMsg;
	public String tcReportTime;
	public String tcComment;
	public String tcDisappearTime;
	
}
