/*
 * Gathers the data for one repair: the equipment, the repair order, the reporting and contact
 * people, team and department, timing and cost figures, and several status flags. Every field is a
 * String with a plain getter and setter. Dates, amounts and flags are neither parsed nor checked,
 * and fields never set read back as null. Several values appear twice under near-identical names.
 * No method copies or derives one from another, so each must be filled in on its own.
 */
package com.sydanix.mobilehrp.bean.repair.apply;

public class Detail {
	private String waixiu_guid;
	private String zicbh; 				// 设备编号
	private String zicmc;				// 设备名称
	private String zicgg;				// 规格型号
	private String cunfdd;				// 存放地点
	private String gouzdate;			// 构置日期
	
	/**
	 * Distinct from repair_zicjz below. Each has its own getter and setter, and neither is copied
	 * into the other.
	 */
	private String zicjz;				// 设备价值
	private String zicfl;			// 类别
	private String dengji_user_guid;	// 登记人的guid
	
	/**
	 * A second equipment-number field besides zicbh. Setting one leaves the other null unless it
	 * is set too.
	 */
	private String shebeibh;	// 设备编号
	private String repair_code;	// 维修单编号
	private String repair_guid;	// 维修单的guid
	/**
	 * Stored as text with no fixed set of allowed values in this class, so any state string is
	 * accepted.
	 */
	private String repair_state;	// 维修单当前状态
	private String repair_zicjz;	// 设备净值
	private String dwbh; 			// 使用单位的guid
	private String dwbh_name; 			// 单位名称
	private String card_guid;		// 设备表的guid
	private String shiybm;				// 使用班组的id
	private String shiybm_name;		// 使用班组的名称
	private String guanlUser;			// 管理人
	private String sendUser;			// 上报人
	private String linkUser;		// 联系人
	private String linkUserPhone;	// 联系人电话
	private String repair_emergency;	// 紧急程度
	private String guzhangxx;			// 故障信息
	private String remark;				// 备注
	/**
	 * Held as ready-made text. No time arithmetic happens here, so the difference must arrive
	 * already computed.
	 */
	private String noapprove_diffTime;	// 有延迟的时间
	private String repair_diffTime;		// 响应过延时
	private String shiyuser;			// 使用人
	/**
	 * A flag kept as a String, so it is compared by string equality rather than as a boolean. Null
	 * means it was never set.
	 */
	private String is_me;				// 保管人和保管班组管理人不为空
	private String serialnumber;		// 设备编码
	private String card_hegezh;			//合格证
	private String card_zhucezh;		//注册证
	private String is_remind;			//是否提醒
	/**
	 * Shares its comment text with approve_time below, yet the two are separate fields with
	 * separate accessors. Setting one does not change the other.
	 */
	private String repair_endTime;		// 审核时间
	private String waixiu_price;		// 维修费
	private String is_approve;			// 是否已审批
	private String is_dept_pingjia;		//用于判断角色
	private String approve_time;		//审核时间
	private String destroyTime;			//认定时间
	private String startTime;			//接单时间
	/**
	 * Stored apart from is_remind. setIs_remind does not refresh this text, so both must be set
	 * when the flag changes.
	 */
	private String is_remind_str;		//是否提醒字符串
	private String repair_repairuserstr;//维修人字符串
	/**
	 * Differs from startTime only in letter case, as repair_endtime does from repair_endTime.
	 * getStarttime and getStartTime therefore define two separate JavaBeans properties, starttime
	 * and startTime. Renaming either field or accessor would merge them or drop one.
	 */
	private String starttime;			//响应、申请时间
	private String repair_endtime;		//结束时间
	private String dept_id;				//部门id
	private String dept_name;			//部门名
	/**
	 * Separate from dept_name above. Both hold department text, and neither is derived from
	 * dept_id.
	 */
	private String dept_id_name; 		//部门名称
	private String fenpei_user_name; 			//维修人名
	private String verify_state_str;	//验收状态字符串
	private String fenpei_change_reason; //转给他人原因
	 
	public String getDestroyTime() {
		return destroyTime;
	}
	public void setDestroyTime(String destroyTime) {
		this.destroyTime = destroyTime;
	}
	public String getFenpei_user_name() {
		return fenpei_user_name;
	}
	public void setFenpei_user_name(String fenpei_user_name) {
		this.fenpei_user_name = fenpei_user_name;
	}

	public String getRepair_code() {
		return repair_code;
	}
	public void setRepair_code(String repair_code) {
		this.repair_code = repair_code;
	}
	public String getDwbh_name() {
		return dwbh_name;
	}
	public void setDwbh_name(String dwbh_name) {
		this.dwbh_name = dwbh_name;
	}

	public String getZicbh() {
		return zicbh;
	}
	public void setZicbh(String zicbh) {
		this.zicbh = zicbh;
	}
	public String getZicmc() {
		return zicmc;
	}
	public void setZicmc(String zicmc) {
		this.zicmc = zicmc;
	}
	public String getZicgg() {
		return zicgg;
	}
	public void setZicgg(String zicgg) {
		this.zicgg = zicgg;
	}
	public String getCunfdd() {
		return cunfdd;
	}
	public void setCunfdd(String cunfdd) {
		this.cunfdd = cunfdd;
	}
	public String getRepair_state() {
		return repair_state;
	}
	public void setRepair_state(String repair_state) {
		this.repair_state = repair_state;
	}
	public String getIs_approve() {
		return is_approve;
	}
	public void setIs_approve(String is_approve) {
		this.is_approve = is_approve;
	}
	public String getRepair_guid() {
		return repair_guid;
	}
	public void setRepair_guid(String repair_guid) {
		this.repair_guid = repair_guid;
	}
	/**
	 * Returns repair_zicjz, not zicjz. The two are set independently.
	 */
	public String getRepair_zicjz() {
		return repair_zicjz;
	}
	public void setRepair_zicjz(String repair_zicjz) {
		this.repair_zicjz = repair_zicjz;
	}
	public String getSendUser() {
		return sendUser;
	}
	public void setSendUser(String sendUser) {
		this.sendUser = sendUser;
	}
	public String getLinkUser() {
		return linkUser;
	}
	public void setLinkUser(String linkUser) {
		this.linkUser = linkUser;
	}
	public String getLinkUserPhone() {
		return linkUserPhone;
	}
	public void setLinkUserPhone(String linkUserPhone) {
		this.linkUserPhone = linkUserPhone;
	}
	public String getShiybm() {
		return shiybm;
	}
	public void setShiybm(String shiybm) {
		this.shiybm = shiybm;
	}
	/**
	 * Returns the camel-case startTime field. getStarttime further down returns the lower-case
	 * starttime instead.
	 */
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getGuzhangxx() {
		return guzhangxx;
	}
	public void setGuzhangxx(String guzhangxx) {
		this.guzhangxx = guzhangxx;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getDept_id_name() {
		return dept_id_name;
	}
	public void setDept_id_name(String dept_id_name) {
		this.dept_id_name = dept_id_name;
	}
	public String getDwbh() {
		return dwbh;
	}
	public void setDwbh(String dwbh) {
		this.dwbh = dwbh;
	}
	/**
	 * Returns repair_endTime. getRepair_endtime near the end reads the different field
	 * repair_endtime.
	 */
	public String getRepair_endTime() {
		return repair_endTime;
	}
	public void setRepair_endTime(String repair_endTime) {
		this.repair_endTime = repair_endTime;
	}
	public String getWaixiu_guid() {
		return waixiu_guid;
	}
	public void setWaixiu_guid(String waixiu_guid) {
		this.waixiu_guid = waixiu_guid;
	}
	public String getZicjz() {
		return zicjz;
	}
	public void setZicjz(String zicjz) {
		this.zicjz = zicjz;
	}
	public String getDept_id() {
		return dept_id;
	}
	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}
	public String getDept_name() {
		return dept_name;
	}
	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}
	public String getWaixiu_price() {
		return waixiu_price;
	}
	public void setWaixiu_price(String waixiu_price) {
		this.waixiu_price = waixiu_price;
	}
	public String getCard_guid() {
		return card_guid;
	}
	public void setCard_guid(String card_guid) {
		this.card_guid = card_guid;
	}
	public String getDengji_user_guid() {
		return dengji_user_guid;
	}
	public void setDengji_user_guid(String dengji_user_guid) {
		this.dengji_user_guid = dengji_user_guid;
	}
	public String getNoapprove_diffTime() {
		return noapprove_diffTime;
	}
	public void setNoapprove_diffTime(String noapprove_diffTime) {
		this.noapprove_diffTime = noapprove_diffTime;
	}
	public String getShiybm_name() {
		return shiybm_name;
	}
	public void setShiybm_name(String shiybm_name) {
		this.shiybm_name = shiybm_name;
	}
	/**
	 * Returns shebeibh only. It does not fall back to zicbh when this field is null.
	 */
	public String getShebeibh() {
		return shebeibh;
	}
	public void setShebeibh(String shebeibh) {
		this.shebeibh = shebeibh;
	}
	public String getRepair_diffTime() {
		return repair_diffTime;
	}
	public void setRepair_diffTime(String repair_diffTime) {
		this.repair_diffTime = repair_diffTime;
	}
	public String getRepair_emergency() {
		return repair_emergency;
	}
	public void setRepair_emergency(String repair_emergency) {
		this.repair_emergency = repair_emergency;
	}
	public String getApprove_time() {
		return approve_time;
	}
	public void setApprove_time(String approve_time) {
		this.approve_time = approve_time;
	}
	public String getGuanlUser() {
		return guanlUser;
	}
	public void setGuanlUser(String guanlUser) {
		this.guanlUser = guanlUser;
	}
	public String getZicfl() {
		return zicfl;
	}
	public void setZicfl(String zicfl) {
		this.zicfl = zicfl;
	}
	public String getGouzdate() {
		return gouzdate;
	}
	public void setGouzdate(String gouzdate) {
		this.gouzdate = gouzdate;
	}
	public String getIs_me() {
		return is_me;
	}
	public void setIs_me(String is_me) {
		this.is_me = is_me;
	}
	public String getIs_dept_pingjia() {
		return is_dept_pingjia;
	}
	public void setIs_dept_pingjia(String is_dept_pingjia) {
		this.is_dept_pingjia = is_dept_pingjia;
	}
	public String getIs_remind() {
		return is_remind;
	}
	public void setIs_remind(String is_remind) {
		this.is_remind = is_remind;
	}
	/**
	 * Returns the text form exactly as last set. It is not rebuilt from is_remind.
	 */
	public String getIs_remind_str() {
		return is_remind_str;
	}
	public void setIs_remind_str(String is_remind_str) {
		this.is_remind_str = is_remind_str;
	}
	public String getRepair_repairuserstr() {
		return repair_repairuserstr;
	}
	public void setRepair_repairuserstr(String repair_repairuserstr) {
		this.repair_repairuserstr = repair_repairuserstr;
	}
	/**
	 * Reads the lower-case starttime field, not the startTime returned by getStartTime.
	 */
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	/**
	 * Reads repair_endtime, which is independent of repair_endTime and its getter.
	 */
	public String getRepair_endtime() {
		return repair_endtime;
	}
	public void setRepair_endtime(String repair_endtime) {
		this.repair_endtime = repair_endtime;
	}
	public String getCard_hegezh() {
		return card_hegezh;
	}
	public void setCard_hegezh(String card_hegezh) {
		this.card_hegezh = card_hegezh;
	}
	public String getCard_zhucezh() {
		return card_zhucezh;
	}
	public void setCard_zhucezh(String card_zhucezh) {
		this.card_zhucezh = card_zhucezh;
	}
	public String getSerialnumber() {
		return serialnumber;
	}
	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}
	public String getShiyuser() {
		return shiyuser;
	}
	public void setShiyuser(String shiyuser) {
		this.shiyuser = shiyuser;
	}
	/**
	 * Returns the stored status text unchanged. Nothing here maps a verify state to this string.
	 */
	public String getVerify_state_str() {
		return verify_state_str;
	}
	public void setVerify_state_str(String verify_state_str) {
		this.verify_state_str = verify_state_str;
	}
	public String getFenpei_change_reason() {
		return fenpei_change_reason;
	}
	/**
	 * Overwrites the previous reason. The class keeps no record of earlier values.
	 */
	public void setFenpei_change_reason(String fenpei_change_reason) {
		this.fenpei_change_reason = fenpei_change_reason;
	}
	
	
}
