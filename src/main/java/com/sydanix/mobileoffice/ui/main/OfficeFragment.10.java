package com.sydanix.mobileoffice.ui.main;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.widget.NoScrollGridView;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.GeneralWebActivity;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import com.sydanix.mobileoffice.util.Util;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Office tab that builds one titled, two-column grid of menu buttons per group from the 3.0 menu
 * JSON. Tapping a button opens its web page, and the tips data in LoginMessage drives the badge
 * notifications.
 */
public class OfficeFragment extends Fragment implements
		EasyPermissions.PermissionCallbacks,
		EasyPermissions.RationaleCallbacks {
	public Log logger = LogFactory.getLog(getClass());

	/**
	 * Static so any screen can ask for a full rebuild. deal3MenuArray clears it as soon as it
	 * starts rebuilding, so each request is used up by one rebuild.
	 */
	public static boolean reloadAllHrpViews = false;

	// 各个模块按钮的View执行刷新
	private LinearLayout llHrp;

	/**
	 * Comma-joined file_id values of the current menu, started again from empty on every call. For
	 * example, ids "a" then "b" give "a,b"; items with no file_id add nothing.
	 */
	private String iconIds;

	/**
	 * Must be set before deal3MenuArray rebuilds the grids, because the rebuild calls startNotify
	 * on it without a null check.
	 */
	private GdzcNotificationTask notifyTask;
	/**
	 * One map per launched appId, holding "app_id" and a running "click" count. It lives as long
	 * as the fragment.
	 */
	private ArrayList<Map<String, Object>> clickList = new ArrayList<Map<String, Object>>();
	private Boolean checkIconEnable = true;
	/**
	 * These three hold the name, appId and badge code block of the last menu item launched, set
	 * just before its activity starts.
	 */
	private String tagName = "";
	private String tagCodeBlock = "";
	private String tagAppId = "";
	/**
	 * Set at construction, so taps in the first 3 seconds after the fragment is created are also
	 * ignored by the click listener.
	 */
	private Long firstClickTime = new Date().getTime();

	/**
	 * 处理3.0菜单数据
	 * 
	 * @param array
	 */
	private void deal3MenuArray(JSONArray array) {
		// Type 2 always rebuilds all grids. Type 3 rebuilds only when nothing has been built yet
		// or reloadAllHrpViews is set; otherwise the existing views stay and deal3MenuIcon updates
		// them from the tips data. Any JSONException abandons the rest of the pass, for example a
		// missing is_stop, title or list, or tips text that does not parse. Groups already added
		// stay on screen, but the summary notifications and icon loading are skipped.
		try {
			// Cleared on both paths, so after a pass that only updates icons it stays empty.
			iconIds = "";
			// 第一次加载 或者 未启动 所有循环都得遍历进去
			if (LoginMessage.getOrgInterfaceType() == 2
					|| (LoginMessage.getOrgInterfaceType() == 3 && (llHrp
							.getChildCount() == 0 || reloadAllHrpViews))) {
				// 重置重置
				reloadAllHrpViews = false;
				// 清除所有控件 保证重载
				llHrp.removeAllViews();

				// 红点总数
				int tipsTotalCount = 0;
				// 当前推送红点总数
				int currentPushCount = 0;
				// 再次载入图片
				boolean needLoad = false;
				// Counts the non-zero per-app notifications raised in this pass. Once
				// Util.isXiaomiNotifyTimesFull reports it full, further counts go into
				// currentPushCount instead.
				int hrpMsgNum = 0;
				// 外层循环
				for (int n0 = 0; n0 < array.length(); n0++) {
					// 父层
					JSONObject jsonObject0 = array.getJSONObject(n0);
					// Stopped groups are skipped, and a group with an empty list gets no header. A
					// group whose children are all stopped still shows its header above an empty
					// grid.
					if (jsonObject0.getInt("is_stop") == 0) {
						if (jsonObject0.getJSONArray("list").length() > 0) {
							// 获取按钮数据列表
							ArrayList<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();
							// 获取adapter
							UsualHrpAppAdapter usualHrpAppAdapter = new UsualHrpAppAdapter(
									getActivity(), myData);
							String parentTitle = jsonObject0
									.getString("title");
							// 父层布局
							LayoutParams parentLayParams = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							parentLayParams.setMargins(0, getResources()
									.getDimensionPixelOffset(
											R.dimen.distance_10dp), 0, 0);
							LinearLayout parentLay = new LinearLayout(
									getActivity());
							parentLay.setOrientation(LinearLayout.VERTICAL);
							parentLay.setBackgroundResource(R.color.white);
							parentLay.setPadding(0, 0, 0, getResources()
									.getDimensionPixelOffset(
											R.dimen.distance_10dp));
							parentLay.setLayoutParams(parentLayParams);
							// 顶部的父Layout
							LayoutParams fatherLayParams = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							LinearLayout fatherLay = new LinearLayout(
									getActivity());
							fatherLay.setOrientation(LinearLayout.HORIZONTAL);
							fatherLay.setGravity(Gravity.CENTER_VERTICAL);
							fatherLay
									.setPadding(
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp),
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp),
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp),
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp));
							fatherLay.setLayoutParams(fatherLayParams);
							// 小竖
							LayoutParams smallVParams = new LayoutParams(
									getResources().getDimensionPixelOffset(
											R.dimen.distance_3dp),
									getResources().getDimensionPixelOffset(
											R.dimen.distance_12dp));
							View smallV = new View(getActivity());
							smallV.setBackgroundResource(R.color.main_color);
							smallV.setLayoutParams(smallVParams);
							fatherLay.addView(smallV);
							// 父标题
							LayoutParams fatherTvLayParams = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							fatherTvLayParams
									.setMargins(
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_8dp),
											0, 0, 0);
							final TextView fatherTitle = new TextView(
									getActivity());
							fatherTitle.setText(parentTitle);
							fatherTitle.setTextColor(getResources().getColor(R.color.title_the_bold));
							// The dimension is already in pixels, so it is applied as PX to avoid
							// scaling it twice.
							fatherTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_28px));
							fatherTitle.setTypeface(Typeface.DEFAULT_BOLD);
							fatherTitle.setLayoutParams(fatherTvLayParams);
							fatherLay.addView(fatherTitle);
							parentLay.addView(fatherLay);
							// 顶部横线
							LayoutParams horiLineParams = new LayoutParams(
									LayoutParams.MATCH_PARENT, getResources()
											.getDimensionPixelOffset(
													R.dimen.distance_1_5dp));
							horiLineParams
									.setMargins(
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp),
											0,
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp),
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp));
							View horiLine = new View(getActivity());
							horiLine.setBackgroundResource(R.color.color_gray_line);
							horiLine.setLayoutParams(horiLineParams);
							parentLay.addView(horiLine);

							// 列表的布局
							LayoutParams listLayParams = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							// The adapter is attached while myData is still empty; the items are
							// added further down.
							final NoScrollGridView list = new NoScrollGridView(
									getActivity());
							list.setHorizontalSpacing(getResources()
									.getDimensionPixelOffset(
											R.dimen.distance_10dp));
							list.setNumColumns(2);
							list.setVerticalSpacing(getResources()
									.getDimensionPixelOffset(
											R.dimen.distance_10dp));
							list.setLayoutParams(listLayParams);
							list.setAdapter(usualHrpAppAdapter);
							list.setBackgroundResource(R.color.white);
							list.setPadding(getResources()
									.getDimensionPixelOffset(
											R.dimen.distance_10dp), 0,
									getResources()
											.getDimensionPixelOffset(
													R.dimen.distance_10dp), 0);
							list.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
								    // A tap less than 3000 ms after the last accepted tap is
								    // dropped, in any group, since the timestamp is a fragment
								    // field. A dropped tap does not move the window: accepted at 0
								    // ms, a tap at 2999 ms is ignored and one at 3000 ms is
								    // accepted.
								    long currentTime = new Date().getTime();
	                                if(firstClickTime != null && currentTime - firstClickTime < 3000) {
	                                    logger.error("两次点击间隔小于3秒，跳过");
	                                    return;
	                                } else {
	                                    firstClickTime = new Date().getTime();
	                                }
								    
									// Relies on each cell carrying its map from myData as its tag.
									// A missing key becomes the string "null" through
									// String.valueOf.
									Map<String, Object> iconMap = (Map<String, Object>) view
											.getTag();
									Class clazz = (Class) iconMap.get("class");
									String menuName = String.valueOf(iconMap
											.get("name"));
									String menuUrl = String.valueOf(iconMap.get("webUrl"));
									String appId = String.valueOf(iconMap.get("appId"));
									String codeBlock = String.valueOf(iconMap.get("codeBlock"));
									
									if (clazz != null) { // 该按钮开放
										boolean exist = false;
										//系统推荐算法
										for(int i=0;i<clickList.size();i++){
											// Each matching entry is counted up. An entry is only
											// added when none matches, so each appId has at most
											// one.
											if(appId.equals(String.valueOf(clickList.get(i).get("app_id")))){
												int click = (Integer) clickList.get(i).get("click") + 1;
												clickList.get(i).put("click", click);
												exist = true;
											}
										}
										if(exist==false){
											Map<String,Object> map = new HashMap<String,Object>();
											map.put("app_id", appId);
											map.put("click", 1);
											clickList.add(map);
										}
										logger.error("点击菜单按钮----------------");
										com.sydanix.mobilehrp.util.Util.recordEmployeeOperateInfo(LoginMessage.getEmployeeId(), appId, menuName, menuUrl, 0);
										tagName = menuName;
										tagAppId = appId;
										tagCodeBlock = codeBlock;
										Intent intent = new Intent(
												getActivity(), clazz);
										intent.putExtra("webUrl",	menuUrl);
										intent.putExtra("title",
												menuName);
										intent.putExtra("appId", appId);
										intent.putExtra("versionMap", LoginMessage.getVersionMap());
										startActivity(intent);
									}
								}
							});
							// The group is shown before its items are read, so a JSONException in
							// a later item leaves it on screen without notifyDataSetChanged being
							// called.
							parentLay.addView(list);
							llHrp.addView(parentLay);
							{
								JSONArray childArray = jsonObject0
										.getJSONArray("list");
								// 遍历每一条数据
								for (int n = 0; n < childArray.length(); n++) {
									JSONObject jsonObject = childArray
											.getJSONObject(n);
									if (jsonObject.getInt("is_stop") == 0) {
										String iconLink = jsonObject
												.optString("icon");
										String iconName = jsonObject
												.optString("title");
										String iconUrl = jsonObject
												.optString("url");
										String fileId = jsonObject
												.optString("file_id");
										String fixedAppId = jsonObject
												.optString("app_id");
										// 图标Base64
										String icon64 = jsonObject
												.optString("iconBase64");
										// 小红点Keys，用来判断属于哪个层次
										String tipsKeySIGNLE = jsonObject
												.optString("badge_code_block");
										// 拼接文件id
										if (StringUtils.isNull(iconIds)) {
											// Empty file ids are skipped in both branches, so the
											// joined string never gets an empty entry or a leading
											// comma.
											if (!StringUtils.isNull(fileId)) {
												iconIds = fileId;
											}
										} else {
											if (!StringUtils.isNull(fileId)) {
												iconIds += ("," + fileId);
											}
										}
										// An icon has to be fetched by file id only when it has
										// neither base64 data nor a link. One such item makes the
										// whole iconIds batch load at the end.
										if (StringUtils.isNull(icon64)	&& StringUtils.isNull(iconLink)
												&& !StringUtils						.isNull(fileId)) {
											needLoad = true;
										}
										int tipsNumber = 0;
										// The tips text is parsed again for every item. An empty
										// string leaves the array empty, so the item gets no
										// badge.
										String tipsStr3 = LoginMessage
												.getTipsStr3();
										JSONArray tipsArray3 = new JSONArray();
										if (!StringUtils.isNull(tipsStr3))
											tipsArray3 = new JSONArray(tipsStr3);
										if (tipsArray3 != null && tipsArray3.length() > 0) {
											for (int i = 0; i < tipsArray3	.length(); i++) {
												String tipsKey = tipsArray3
														.getJSONObject(i)
														.optString("tag");
												String tipsApp = tipsArray3
														.getJSONObject(i)
														.optString("appId");
												int hrpCountMap = tipsArray3
														.getJSONObject(i)
														.optInt("rsCount");
												// An item matches a tips entry when its title equals
												// the tag or its app_id equals the appId. Only the
												// first match counts, because of the break below.
												if (iconName.equals(tipsKey)
														|| fixedAppId.equals(tipsApp) /*
																						 * 套死插件用appId匹配
																						 */) {
													tipsNumber = hrpCountMap;
													// Each listed title has its own fixed notification
													// id. While the per-app limit is not reached,
													// startNotify runs even for a count of 0, but only
													// non-zero counts use up the limit. After that, the
													// count joins the combined notification. Titles not
													// listed always go into the combined count.
													if ("维修受理".equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10005,
																			tipsKey);
														}
													} else if ("维修处理"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10006,
																			tipsKey);
														}
													} else if ("报销审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask.startNotify(
																	hrpCountMap,
																	10007,
																	tipsKey);
														}
													} else if ("资产采购审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10008,
																			tipsKey);
														}
													} else if ("科室申购审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10009,
																			tipsKey);
														}
													} else if ("维修审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10010,
																			tipsKey);
														}
													} else if ("采购汇总审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10013,
																			tipsKey);
														}
													} else if ("会议签到"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10014,
																			tipsKey);
														}
													} else if ("消息收件箱"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10015,
																			tipsKey);
														}
													} else if ("印章审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10016,
																			tipsKey);
														}
													} else if ("流程督办"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10017,
																			tipsKey);
														}
													} else if ("考勤审核"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10018,
																			tipsKey);
														}
													} else if ("会议室审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10019,
																			tipsKey);
														}
													} else if ("发文审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10020,
																			tipsKey);
														}
													} else if ("收文审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10021,
																			tipsKey);
														}
													} else if ("公文阅读"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10022,
																			tipsKey);
														}
													} else if ("印章申请审核"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			hrpCountMap,
																			10023,
																			tipsKey);
														}
													} else if ("申购汇总审批"
															.equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask.startNotify(hrpCountMap,	10025,tipsKey);
														}
													} else if ("资产验收审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															// 固定资产验收审批插件应用
															notifyTask.startNotify(hrpCountMap,10026,tipsKey);
														}
													} else if ("会议纪要审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															// 会议纪要插件应用
															notifyTask.startNotify(hrpCountMap,10027,tipsKey);
														}
													} else if ("汇总会议纪要审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															// 会议纪要插件应用
															notifyTask.startNotify(hrpCountMap,10028,tipsKey);
														}
													} else if ("维修申请审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															// 维修申请审批插件应用
															notifyTask.startNotify(hrpCountMap,10029,tipsKey);
														}
													} else if ("资产报废审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask.startNotify(hrpCountMap,10033,tipsKey);
														}
													} else if ("部门间调拨审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask.startNotify(	hrpCountMap,	10034, tipsKey);
														}
													} else if ("维修申请".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask.startNotify(	hrpCountMap,	10035, tipsKey);
														}
													} else if ("付款通知书审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += hrpCountMap;
														} else {
															if (hrpCountMap > 0) {
																hrpMsgNum++;
															}
															notifyTask.startNotify(	hrpCountMap,	10036, tipsKey);
														}
													} else {
														currentPushCount += hrpCountMap;
													}
													// Every matched count goes into the total, whether
													// it was notified on its own or combined.
													tipsTotalCount += hrpCountMap;
													break;
												}
											}
										}
										// 存放图标名称等信息以备使用
										final Map<String, Object> usual = new HashMap<String, Object>();
										// The click listener reads back class, name, webUrl, appId
										// and codeBlock. tips holds the matched badge count, 0
										// when nothing matched.
										usual.put("name", iconName);
										usual.put("icon", iconLink);
										usual.put("icon64", icon64);
										usual.put("code", "");
										// Any URL containing "http" is opened with a title bar,
										// and "type=app" is added unless already present. For
										// example, "…/page" becomes "…/page?type=app" and
										// "…/page?a=1" becomes "…/page?a=1&type=app".
										if (iconUrl.contains("http")) {
											// 证明本身即为外链
											if (!iconUrl.contains("type=app")) {
												if (iconUrl.contains("?")) {
													iconUrl += "&type=app";
												} else {
													iconUrl += "?type=app";
												}
											}
											usual.put("class",
													GeneralWithTitleWebActivity.class);
										} else {
											// All other URLs are passed on unchanged.
											usual.put("class",
													GeneralWebActivity.class);
										}
										usual.put("webUrl", iconUrl);
										usual.put("tips", tipsNumber);
										usual.put("appId", fixedAppId);
										usual.put("codeBlock", tipsKeySIGNLE);
										myData.add(usual);
									}
								}
								// Needed because myData was filled after the adapter was attached
								// to the grid.
								usualHrpAppAdapter
										.notifyDataSetChanged();
							}
						}
					}
				}
				// Sends the combined notification for counts not notified per app, then the
				// overall total. Both are sent even when zero.
				notifyTask.startNotify(currentPushCount, 999, null);
				notifyTask.startNotify(tipsTotalCount, null, null);
				// Either fetch the missing icons by their joined file ids, or, when every icon is
				// already present, go on to checkIconEnable.
				if (needLoad) {
					refreshIcons(iconIds);
				} else {
					checkIconEnable(array);
				}
			} else {
				deal3MenuIcon(array, LoginMessage.getTipsStr3());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
