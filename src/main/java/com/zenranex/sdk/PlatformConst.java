/*
 * Holds the channel identifiers as public string constants. ZenranexSDK assigns one of them to
 * CHANNEL. User's default channelID has the same text as ZENRANEX. The text of a value, not its
 * constant name, is what code compares, and several names differ from their values.
 */
package com.zenranex.sdk;

//平台常量定义
public class PlatformConst
{
	/**
	 * Same text as User's initial channelID, so a User whose channel was never set reports this
	 * channel.
	 */
	public static final String ZENRANEX = "zenranex";
	public static final String BAIDU91 = "baidu"; //91、百度多酷
	/**
	 * ZenranexSDK's constructor assigns this value to CHANNEL. It differs from BAIDU91's value
	 * only by its ending, so a comparison must match the whole string.
	 */
	public static final String BAIDU91V3 = "baiduv3"; //百度
	public static final String BFNEW = "baofengnew"; //暴风
	public static final String XXGUOPAN = "xxguopan";
	public static final String QIHOO = "360"; //360
	public static final String ANZHI = "anzhi"; //安智
	public static final String KINGSOFT = "kingsoft";
	/**
	 * The name and the value differ here, as they also do for AMIGO, GO and XMW, so code that
	 * matches channels must use the string.
	 */
	public static final String WDJ = "wandoujia"; //豌豆荚 
	public static final String LENOVO = "lenovo"; //联想
	public static final String GO = "gozhuomian"; //GO桌面
	public static final String COOLPAD = "kupai"; //酷派
	public static final String TENCENT = "tencent";
	/**
	 * The value is all digits, as are the values of QIHOO and SDK8868. The constant names start
	 * with a letter because a Java identifier cannot begin with a digit.
	 */
	public static final String C4399 = "4399"; //4399
	public static final String CMGE = "cmge"; //中手游
	public static final String LEMENG = "lemeng"; //乐盟
	public static final String GFAN = "gfan"; //机锋
	public static final String DOUYU = "douyu"; //斗鱼
	public static final String ZHANGYEU = "zhangyue";
	public static final String QLCX = "youleyuan"; //游乐园
	public static final String XMW = "kaifuzhushou"; //开服助手
	public static final String MZW = "muzhiwan"; //拇指玩
	public static final String QITIANLEDI = "qitianledi"; //齐天乐地
	public static final String QIDIAN = "qidian"; //起点
	public static final String JOLO = "jolo"; //JOLO
	public static final String EWAN = "yiwan"; //益玩游戏
	public static final String CC = "chongchong"; //虫虫游戏
	public static final String HUAWEI = "huawei"; //华为游戏
	public static final String PIPAWPAYWAP = "pipawang"; //琵琶网
	public static final String XUNLEI = "xunlei"; //迅雷游戏
	public static final String WAN37 = "wan37"; //37玩
	public static final String MEIZU = "meizu"; //魅族
	public static final String OPPO = "oppo"; //OPPO
	public static final String VIVO = "vivo"; //VIVO
	public static final String LETV = "letv"; //乐视
	public static final String MI = "xiaomi"; //小米
	public static final String YINGYONGHUI = "yingyonghui"; //应用汇
	public static final String DOWNJOY = "downjoy"; //当乐
	public static final String KUGOU = "kugou"; //酷狗
	public static final String YYGAME = "yygame"; //YY游戏
	public static final String SOGOU = "sougou"; //搜狗
	public static final String SINA = "sina"; //新浪
	public static final String SDK8868 = "8868"; //8868
	public static final String YOUMI = "youmi"; //有米
	public static final String YOUKU = "youku"; //优酷
	public static final String YOULONG = "youlong";
	public static final String DUOWAN = "duowan"; //多玩
	public static final String PPS = "pps"; //PPS
	public static final String AMIGO = "jinli"; //金立
	public static final String MUMAYI = "mumayi"; //木蚂蚁
	public static final String UC = "uc"; //UC
	public static final String C37SHOUYOU = "37shouyou"; //37手游
}
