/*
 * Collects the server endpoints and the preferences file name as public static strings. Every
 * endpoint except carGuideUrl is built by appending a path to baseUrl. That concatenation happens
 * once, when the class initializes, so later assignments to baseUrl do not change the other
 * fields.
 */
package com.jalnetra.btbike.config;

/**
 * @Description: api的集合；
 */
public class ApiUrls {
    /**
     * Name of the SharedPreferences file that PrefsHelper reads and writes.
     */
    public static String preferencesName = "bike_info";
    /**
     * Taken from the btbike.baseUrl system property when it is set, otherwise from the built-in
     * default.
     */
    public static String baseUrl = System.getProperty("btbike.baseUrl", "https://e.bikeshare.example");//官方url
    //获取验证码url
    public static String verifyCodeUrl = baseUrl + "/m/verifycode";
    //用户登录url
    public static String loginUrl = baseUrl + "/m/login";
    //用户退出url
    public static String logoutUrl = baseUrl + "/m/logout";
    //用户计费url
    public static String addOrderUrl = baseUrl + "/m/order/add";
    //用户加锁骑行计费url
    public static String addMoreOrderUrl = baseUrl + "/m/order/addmore";
    //用户还车结束计费url
    public static String endOrderUrl = baseUrl + "/m/order/end";
    //用户加锁骑行和还车结束计费url
    public static String endMoreOrderUrl = baseUrl + "/m/order/endmore";
    //用户当前订单详情url
    public static String orderDetailUrl = baseUrl + "/m/order/detail";
    //用户订单列表url
    public static String orderUserListUrl = baseUrl + "/m/order/userlist";
    //保证金充值url
    public static String depositAddUrl = baseUrl + "/m/deposit/add";
    //保证金微信支付查询url
    public static String depositWeixinPayQueryUrl = baseUrl + "/m/deposit/weixinpayquery";
    //保证金记录url
    public static String depositListUrl = baseUrl + "/m/deposit/list";
    //车辆信息url
    public static String bikeDetailUrl = baseUrl + "/m/bike/detail";
    //车辆列表url
    public static String bikeListUrl = baseUrl + "/m/bike/list";
    //用户界面车辆列表url
    public static String bikeUListUrl = baseUrl + "/m/bike/ulist";
    //修改车辆信息url
    public static String bikeModifyUrl = baseUrl + "/m/bike/modify";
    //经销商车辆统计url
    public static String dealerBikeStatListUrl = baseUrl + "/m/dealer/bike/statlist";
    //经销商车辆统计详情url
    public static String dealerBikeStatDetailUrl = baseUrl + "/m/dealer/bike/statdetail";
    //passport详情url
    public static String passportDetailUrl = baseUrl + "/m/passport/detail";

    /**
     * AboutActivity posts the installed versionCode here as vcode and expects a reply that
     * parseVcode turns into a CountInfo.
     */
    public static String checkVersionUrl = baseUrl + "/m/check/verison";


    //保证金退款url
    public static String depositWeixinRefundUrl = baseUrl + "/m/deposit/weixinpayrefund";
    
    //保证金退款查询url
    public static String depositWeixinRefundQueryUrl = baseUrl + "/m/deposit/weixinpayrefundquery";
    
    //会员充值微信支付请求订单url
    public static String orderWeixinPayUrl = baseUrl + "/m/order/weixinpay";
    
    //会员充值查询微信支付订单情况url
    public static String orderWeixinPayQueryUrl = baseUrl + "/m/order/weixinpayquery";
    
    //会员下单，预留的位置信息
    public static String traceBikeAddUrl = baseUrl + "/m/tracebike/add";
    
    

    
    //关于、帮助、联系我们
    public static String carGuideUrl ="http://app.bikeshare.example/Car_guide/Car_guide.html";
    /**
     * Loaded by AboutActivityWeb for any flag other than 5 or 10.
     */
    public static String aboutUrl = baseUrl + "/static/helper/about.html";
    /**
     * Loaded by AboutActivityWeb when the flag is 10.
     */
    public static String agreementUrl = baseUrl + "/static/helper/Ag.html";
    //地图页面
    public static String nearBikeListUrl = baseUrl + "/m/bike/nearlist";

   
    
}
