/*
 * Holds the server addresses the app uses as string constants. Most are paths starting with a
 * slash that need a host in front, as TuizuRequestActivity builds HOST + REFUND_RENT_CONFIRM for
 * its JSON POST and adds an ?id= query to REFUND_RENT_CONTRACT_DETAIL. ABOUT_OUR, TONGTANG_STORY,
 * SHARE_DETAIL and the AGREE_ON_ entries are complete URLs and must not be prefixed. STORE_COMMENT
 * and STORE_DETAILS end with a slash so an id can be appended directly. APARTMENT_RESERVE and
 * RESERVE, NEW and VIDEO_LIST, and INVOICE_HEADER_LIST and INVOICE_HEADER_ADD share one path each,
 * so editing one name moves only its own callers.
 */
package com.ixtatec.http;

/**
 * HOST is a static final field, so System.getProperty runs once when this class is first
 * initialized; setting tenant.host later has no effect, and without the property the built-in
 * default address is used.
 */
public class HttpUrl {

    //起始地址, set at run time by the system property "tenant.host"
    public static final String HOST = System.getProperty("tenant.host", "https://tenant.app.example");
    //官方域名
    public static final String ABOUT_OUR = "https://www.app.example/mobile/about";//关于我们协议
    //同堂故事
    public static final String TONGTANG_STORY = "https://www.app.example/mobile/index/story";

    /**
     * Like ABOUT_OUR and TONGTANG_STORY this is a full URL rather than a path, so it is used as is
     * and does not follow a change to HOST.
     */
    public static final String SHARE_DETAIL = "https://www.app.example/mobile/index/share_space";
    //首页banner点击跳转
    public static final String HOME_BANNER = "/api/banner";
    //首页最新楼栋
    public static final String HOME_APARTMENT = "/api/index/apartment";
    //首页消息提示
    public static final String HOME_NOTICE = "/api/index/notice";
    //首页租房服务
    public static final String HOME_BUTLER = "/api/index/butler";
    //首页活动
    public static final String HOME_ACTIVITY = "/api/index/activity";
    //首页商店
    public static final String HOME_SHOP = "/api/index/shop";
    //首页代收点
    public static final String HOME_STORE = "/api/index/store";
    //首页停机的点支付
    public static final String HOME_ROOM_PAY = "/api/index/cost";
    //首页Wi-Fi密码
    public static final String HOME_PWD = "/api/index/password";
    //首页客户服务
    public static final String HOME_SUPPORT = "/api/index/support";
    //首页客户服务枚举项详情
    public static final String HOME_SUPPORT_DETAILS = "/api/index/supportview";
    //首页新空间
    public static final String HOME_SHARE_SPACE = "/api/index/sharespace";

    //公寓楼栋
    public static final String APARTMENT_FLOOR = "/api/apartment";
    //公寓楼栋的标签
    public static final String APARTMENT_FLOOR_TAGS = "/api/apartment/tags";
    //公寓楼栋收藏
    public static final String APARTMENT_FLOOR_COLLECTION = "/api/apartment/favorite";
    //公寓楼层房源
    public static final String APARTMENT_ROOM = "/api/house";
    //公寓房源标签
    public static final String APARTMENT_ROOM_TAGS = "/api/house/tags";
    /**
     * The favorite endpoints differ only in their resource segment: house here, apartment for
     * APARTMENT_FLOOR_COLLECTION, shop for STORE_COLLECTION and user for USER_COLLECTION.
     */
    public static final String APARTMENT_ROOM_COLLECTION = "/api/house/favorite";
    //公寓房源预约
    public static final String APARTMENT_RESERVE = "/api/house/reserve";
    //公寓条件
    public static final String APARTMENT_CONDITION = "/api/apartment/condition";
    //公寓我的需求
    public static final String APARTMENT_DEMAND = "/api/apartment/checkin";
    //公寓位置
    public static final String APARTMENT_MAP = "/api/apartment/map";
    //公寓户型
    public static final String APARTMENT_LAYOUT = "/api/apartment/layout";
    //公寓热门房源
    public static final String APARTMENT_HOUSE = "/api/house/hot";
    //公寓看房预约
    public static final String APARTMENT_BESPEAK = "/api/house/bespeak";
    //公寓列表
    public static final String GET_HOUSE_NO_LIST = "/api/apartment/list";
    //预约功能
    public static final String RESERVE = "/api/house/reserve";
    //预约房间号
    public static final String RESERVE_HOUSE = "/api/house/house_name";
    //预约单元
    public static final String RESERVE_UNIT = "/api/house/unit";
    //预约楼层
    public static final String RESERVE_FLOOR = "/api/house/apart";
    //预约代收点
    public static final String RESERVE_STORE = "/api/house/store";
    //预约付款协议
    public static final String RESERVE_PDF = "/api/reserve_file";

    //租客积分
    public static final String LADDER_CARD = "/api/ladderCard";

    //共享空间详情,添加,租赁说明
    public static final String SHARE_SPACES_ADD = "/api/incr/space";
    //共享空间列表
    public static final String GET_SHARE_SPACES_LIST = "/api/incr/spaces";
    //获取共享空间价格
    public static final String GET_SHARE_SPACES_PRICE = "/api/incr/space_price";
    //共享空间的通行密匙
    public static final String PAY_LIST = "/api/incr/pay_list";
    //车位添加
    public static final String PARKING_ADD = "/api/incr/park_place";
    //车位列表
    public static final String PARKING_LIST = "/api/incr/parking";
    //获取保洁价格
    public static final String GET_CLEAN_PRICE = "/api/incr/clean_price";
    //添加保洁服务
    public static final String CLEAN_ADD = "/api/incr/clean";

    //租住规范
    public static final String GET_PACTS = "/api/pacts";

    //注册
    public static final String REGISTER = "/api/register";
    //密码登录
    public static final String LOGIN = "/api/login";
    //退出登录
    public static final String LOGOUT = "/api/logout";
    //忘记密码验证
    public static final String USER_VERIFY = "/api/user/verify";
    //修改密码
    public static final String USER_PASSWORD = "/api/user/password";
    //验证码
    public static final String CAPTCHA = "/captcha/api/math";
    //手机发送短信
    public static final String SMS = "/api/sms";

    //个人资料
    public static final String USER_INFO = "/api/user/info";
    //电子合同
    public static final String USER_CONTRACT = "/api/user/contract";
    //修改用户名
    public static final String USER_NAME = "/api/user/nick";
    //修改用户头像
    public static final String USER_AVATAR = "/api/user/avatar";
    //我的优惠券
    public static final String USER_COMBO = "/api/order/combo";
    //我租住的公寓
    public static final String USER_LIVED = "/api/user/roommate";
    //绑定邮箱
    public static final String USER_EMAIL = "/api/user/email";
    //实名认证
    public static final String USER_IDENTITY = "/api/user/identity";
    //上传身份证图片
    public static final String DEVICE_UPLOAD = "/api/device/upload";
    //我的客户服务
    public static final String USER_HANDLE = "/api/user/handle";
    //远程开门列表
    public static final String USER_ELECTRIC = "/api/user/electric";
    //远程开门列表
    public static final String USER_ELECTRIC_ORDER = "/api/user/electric/order";
    //预约流程
    public static final String USER_BESPEAK = "/api/user/bespeak";
    //租客预约流程
    public static final String USER_RESERVE = "/api/user/reserve";
    //我的收藏列表
    public static final String USER_COLLECTION = "/api/user/favorite";
    //系统通知
    public static final String MESSAGE = "/api/user/message";

    //我的合同
    public static final String CONTRACT = "/api/contract";
    //合同签名详情
    public static final String CONTRACT_VIEW = "/api/contract/view";
    //合同签名提交
    public static final String CONTRACT_SIGN = "/api/contract/sign";
    //续签合同流程
    public static final String CONTRACT_HANDLE_SIGN = "/api/contract/handle_sign";

    //新闻动态
    public static final String NEW = "/api/news";
    //视频列表
    public static final String VIDEO_LIST = "/api/news";

    //租金电费
    public static final String PAY = "/api/pay";
    //租客租住证明
    public static final String PRIVATES = "/api/privates";

    //可代收项目
    public static final String ORDER = "/api/order";
    //电费列表,电费订单
    public static final String ELECTRIC_LIST = "/api/order/iot";

    //房间维修报修
    public static final String REPAIR = "/api/repair";
    //房间维修订单
    public static final String REPAIR_COMMENTS = "/api/repair/comments";
    //房间维修评价
    public static final String REPAIR_STAR = "/api/repair/star";

    //电子门锁列表
    public static final String LOCKER = "/api/locker";

    //电子门锁型号
    public static final String LOCKER_SPECS = "/api/locker/locker";

    //电子门锁单元
    public static final String LOCKER_UNIT = "/api/locker/unit";

    //电子门锁地区
    public static final String LOCKER_AREA = "/api/locker/area";

    //楼栋,房间搜索
    public static final String SEARCH = "/api/search";

    //发布商品评价
    public static final String STORE_COMMENT_REPLY = "/api/shop/comment";
    //商品详情评论列表
    public static final String STORE_COMMENT = "/api/shop/comments/";
    //点赞
    public static final String COMMENT_FAVOR = "/api/comment/favor";
    //代收点收藏
    public static final String STORE_COLLECTION = "/api/shop/favorite";
    //代收点标签
    public static final String STORE_TAGS = "/api/shop/tags";
    //代收点详情
    public static final String STORE_DETAILS = "/api/shop/";
    //代收点列表
    public static final String STORE = "/api/shop";

    //团购列表
    public static final String COMMUNITY_GROUP_BUY = "/api/combo";
    //购买团购
    public static final String STORE_PACKAGE_BUY = "/api/combo/order";
    //评论
    public static final String STORE_PACKAGE_COMMENTS = "/api/combo/comments";
    //评论发布
    public static final String STORE_PACKAGE_COMMENT = "/api/combo/comment";

    // 获取发票列表
    public static final String INVOICE_LIST = "/api/invoice/orders";
    // 获取发票抬头列表
    public static final String INVOICE_HEADER_LIST = "/api/invoice/headers";
    // 获取发票费用类型列表
    public static final String INVOICE_TYPE = "/api/invoice/fee_type";
    // 提交发票申请
    public static final String INVOICE_CREATE = "/api/invoice/create";
    // 新增发票抬头
    public static final String INVOICE_HEADER_ADD = "/api/invoice/headers";
    // 发票历史
    public static final String INVOICE_HISTORY = "/api/invoice/history";

    //天气
    public static final String WEATHER = "/api/weather";
    /**
     * Like the other slash-prefixed entries this path is relative and only becomes a full address
     * once a host is put in front of it.
     */
    public static final String EQUIPMENT = "/api/equipment";
    //关于我们
    public static final String ABOUT = "/api/about";
    //建议
    public static final String FQ = "/api/faq";
    //获取现有楼栋
    public static final String GET_APARTMENT_LIST = "/api/faq/category";
    //我的活动
    public static final String ACTIVE = "/api/activity";

    //上传
    public static final String UPLOAD = "/api/upload";

    //季节租客协议-车位
    public static final String AGREE_ON_PARKING = "https://www.app.example/mobile/rental?alias=parking";
    //季节租客协议-共享空间
    public static final String AGREE_ON_SPACE = "https://www.app.example/mobile/rental?alias=space";
    //季节租客协议-保洁
    public static final String AGREE_ON_CLEAN = "https://www.app.example/mobile/rental?alias=clean";


    //退租须知
    public static final String REFUND_RENT_DETAIL = "/api/unsubscribe/create_get";
    //退租填写合同详细
    public static final String REFUND_RENT_CONTRACT_DETAIL = "/api/unsubscribe/detail";
    //退租申请
    public static final String REFUND_RENT_REQUEST = "/api/unsubscribe/create";
    //退租合同费用结算
    public static final String REFUND_RENT_FEE_LIST = "/api/unsubscribe/fee_list";
    //退租紧急联系人信息获取
    public static final String REFUND_RENT_EMERGENCY = "/api/user/emergency";
    //退租申请确认
    public static final String REFUND_RENT_CONFIRM = "/api/unsubscribe/confirm";
    //获取退租提交订单号, 没有不能退租
    public static final String GET_IS_REFUND_RENT = "/api/unsubscribe/get_count";
    //退租申请记录列表
    public static final String REFUND_RENT_HISTORY_LIST = "/api/unsubscribe/lists";
}
