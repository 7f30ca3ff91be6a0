/*
 * Holds the shared names and codes for local storage: column names of the DATA table that
 * SQLHandle reads and writes, numeric function ids that tag each stored row, and the key strings
 * for the "IhealthSetting" preferences file. Storage code and callers must use the same constant
 * for a column or key, because a row written under one name cannot be found under another. It also
 * holds the remote method names and the database name and version.
 */
package com.zaltavex.v2.android.data;

public class IhealthConfig {

	/** 保存到数据库的万能标识字段 */
	public static final String FUNCTION_ID = "functionId";
	/**
	 * Columns of the DATA table; SQLHandle passes these same strings as projection, selection and
	 * ContentValues keys.
	 */
	public static final String ID = "_id";
	/**
	 * The column is named "json" and holds the stored response text for a row.
	 */
	public static final String GSON = "json";
	public static final String UPDATETIME = "updateTime";
	/**
	 * For web-cache rows, SQLHandle stores the MD5 of the request URL here, not the URL itself.
	 */
	public static final String URL = "url";
	/**
	 * Owner id; SQLHandle filters every function-id lookup by this column as well.
	 */
	public static final String UID = "uid";
	public static final String REPORT = "report";
	/**
	 * SQLHandle.queryNewOfCheck counts rows whose value here is 0, and updateDataOfCheck sets it
	 * to 1.
	 */
	public static final String ISNEW = "isnew";
	/**
	 * 保存到数据库功能id定义<br>
	 * 
	 */
	// APP启动功能
	public static final int F_HOME_1 = 5001;// 首页费用
	/**
	 * Ids below 10000 and ids of 10000 and above share one column, so every id must stay distinct.
	 */
	public static final int F_HOME_2 = 5002;// 首页医嘱
	// 费用
	public static final int F_FEE = 10100;// 费用档案
	public static final int F_FEE_1 = 5101;// 查帐单
	public static final int F_FEE_2 = 5102;// 查日账单
	public static final int F_FEE_3 = 5103;// 查每日
	// 医嘱
	public static final int F_ADVANCE_1 = 10200;// 医嘱查询
	// 检测--检查报告
	public static final int F_TEST = 10300;// 转存数据
	public static final int F_CHECK_1 = 5301;// 报告列表
	public static final int F_CHECK = 10310;// 报告列表
	// 消息提示
	public static final int F_MSG_1 = 5401;
	/**
	 * The comment names password change, but the id only has to stay unique among the function
	 * ids.
	 */
	public static final int F_ACCOUNT = 10000;// 密码修改
	public static final int F_HOSP = 10500;// 我的医院
	public static final int F_IHEALTH = 10600;

	/** 配置文件KEY **/
	public static final String SHAREPREFERENCE_SETTING = "IhealthSetting";// 保存用户信息
	/**
	 * KEY_UID has the same text as the UID column name, but it is a preferences key, so the two do
	 * not clash.
	 */
	public static final String KEY_UID = "uid";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_EXPIRES = "expires_in";
	public static final String KEY_REMIND = "remind_in";
	public static final String KEY_NAME = "username";
	public static final String KEY_PHOTO_NAME = "photoname";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_ISLOGIN = "islogin";
	public static final String KEY_BAIDU_PUSH_CHANNELID = "baidu_channelId";// 用于百度推送Channelid
	public static final String KEY_BAIDU_PUSH_USERID = "baidu_userId";// 用于百度推送userId
	/**
	 * A bind flag kept with the channel and user ids above it.
	 */
	public static final String KEY_BAIDU_PUSH_BIND_FLG = "baidu_push_bind_flg";// 用于百度推送绑定标志位
	/**
	 * The three counters here are stored as preference values, separate from the isnew flags in
	 * the database.
	 */
	public static final String KEY_ADVICENUM = "advicenum";
	public static final String KEY_CHECKOUTNUM = "checkoutnum";
	public static final String KEY_MESSAGENUM = "messagenum";
	public static final String KEY_ISAUTOLOGIN = "isautologin";
	public static final String KEY_ISREMBER = "isremember";
	public static final String KEY_NOFIRST = "nofirst";
	public static final String KEY_RESERVEMESSAGE = "receivemsg";
	public static final String KEY_VERSION = "version";
	public static final String KEY_USERID = "userid";
	public static final String KEY_DEAPTERMEN = "deaptermen";
	public static final String KEY_DIAGANOSIS = "diaganosis";
	public static final String KEY_UPDATETIME = "updatetime";

	/**
	 * Further preference keys, same file as above.
	 */
	public static final String KEY_PHONE = "phone";
	public static final String KEY_RENAME = "rename";
	public static final String KEY_PARERSID = "parersid";
	public static final String KEY_YCNAME = "ycname";
	public static final String KEY_REPASSWORD = "repassword";
	/** METHOD **/

	/** 用户注册 **/
	public static final String METHOD_REGISTER = "ihealth.AddRegisterInfo";
	/** 手机号获取验证码 **/
	public static final String METHOD_GETYZM = "ihealth.getYzm";
	/** 用户登录 **/
	public static final String METHOD_LOGIN = "ihealth.login";
	/** 退出接口 **/
	public static final String METHOD_EXIT = "ihealth.quit";
	/** 用户关联 **/
	public static final String METHOD_RELATER = "ihealth.relater";
	/** 关联校验 **/
	public static final String METHOD_CHECKHOSPITAL = "ihealth.validateInpNo";
	/** 忘记密码 **/
	public static final String METHOD_RESETPWD = "ihealth.resetPwd";
	/** 获取医院信息 **/
	public static final String METHOD_HOSPITAL = "ihealth.getHospitalInfo";
	/** 用户帮助 **/
	public static final String METHOD_FEEDBACK = "ihealth.addFKInfo";
	/** 费用档案 **/
	public static final String METHOD_FEELIST = "ihealth.getInpBillDayClass";
	/** 费用档案总费用 **/
	public static final String METHOD_SUMFEELIST = "ihealth.getInpBill";
	/** 日费用详单 **/
	public static final String METHOD_FEELISTDETAIL = "ihealth.getInpBillDayClassDetail";
	/** 更新apk **/
	public static final String METHOD_DOWNLOAD = "ihealth.getNewAPP";
	/** 检测报告 **/
	public static final String METHOD_CHECKLIST = "ihealth.getLabReport";
	/** 检查报告列表 **/
	public static final String METHOD_CHECKLISTDETAIL = "ihealth.getLabResult";
	/** 检查报告消息推送 **/
	public static final String METHOD_BIND = "ihealth.relatedInfo";
	/** 消息列表 **/
	public static final String METHOD_MESSAGELIST = "ihealth.getMessage";
	/** 变更密码 **/
	public static final String METHOD_CHANGEPWD = "ihealth.updateUserPwd";
	/** 关联历史 **/
	public static final String METHOD_HISTORY = "ihealth.getRelateHis";
	/** 根据ID获取版本信息 **/
	public static final String METHOD_VERSION = "ihealth.getNewsion";

	/** 指定数据库名称。 */
	public static final String DATABASE_NAME = "IhealthBase";
	/** 指定数据库版本号 */
	public static final int DATABASE_VERSION = 1;
	/** 保存版本号 */
	public static final int DATABASE_NEWVERSION = 2;
	/** 指定所使用的表名称。 */
	public static final String DATA_TABLE_NAME = "DATA";
}
