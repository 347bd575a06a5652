package com.qualador.aicleancore.activity;

import android.util.Log;

/**
 * Fixed package lists, each checked by an exact match that ignores case. Every lookup scans its
 * list and returns on the first match, so entry order and repeated entries do not change any
 * result.
 */
public class NamedAppBundleIds {

    private static final String TAG = "NamedAppBundleIds";
    /**
     * Checked only by isKnownApp. The comment beside each entry is a display name; only the string
     * is compared.
     */
    private static final String[] bundles = {
            "com.sankuai.meituan.takeoutnew",   //美团外卖
            "com.sankuai.meituan",  //美团
            "me.ele",   //饿了么
            "com.mobike.mobikeapp", //摩拜单车
            "so.ofo.labofo",    //ofo
            "com.ss.android.article.news",  //今日头条
            "com.sina.weibo",   //新浪微博
            "com.netease.newsreader.activity",  //网易新闻
            "com.smile.gifmaker",   //快手
            "com.zhihu.android",    //知乎
            "com.duowan.kiwi",  //虎牙直播
            "com.meelive.ingkee",   //映客直播
            "com.yixia.videoeditor",    //秒拍
            "com.mt.mtxx.mtxx", //美图秀秀
            "com.meitu.meiyancamera",   //美颜相机
            "ctrip.android.view",   //携程旅行
            "com.immomo.momo", //陌陌
            "com.youku.phone",  //优酷
            "com.qiyi.video",   //爱奇艺
            "com.sdu.didi.psnger",  //滴滴打车
            "com.eg.android.AlipayGphone",  //支付宝
            "com.taobao.taobao",    //手机淘宝
            "com.jingdong.app.mall",    //手机京东
            "com.dianping.v1",  //大众点评
            "com.baidu.BaiduMap",   //百度地图
            "com.autonavi.minimap", //高德地图
            "com.jianshu.haruki",   //简书
            "com.luojilab.player",  //得到
            "com.ximalaya.ting.android",    //喜马拉雅FM
            "com.tencent.mm",   //微信
            "com.tencent.mobileqq", //QQ
            "com.tencent.qqmusic",  //QQ音乐
            "com.tencent.weread",   //微信读书
            "com.qq.reader",    //QQ 阅读
            "com.changba",  //唱吧
            "com.netease.cloudmusic",   //网易云音乐
            "com.alibaba.android.rimet",  //钉钉
            "com.icbc.im",  //融e联
            "com.icbc", //手机银行
            "com.chinamworld.main", //中国银行
            "com.bankcomm", //交通银行
            "com.android.bankabc",  //农行手机银行
            "cmb.pb",   //招行一网通
            "com.rytong.bankgdb",   //广发掌上银行
            "com.cib.bankcib",  //掌上兴业手机银行
            "com.rytong.bankps",    //邮储
            "cn.com.njcb.android.mobilebank",   //江苏银行
            "com.ecitic.bank.mobile",   //手机动力APP
            "com.cebbank.bankebb",  //光大邮箱银行
            "cn.com.cmbc.mbank",    //民生银行
            "cn.com.spdb.mobilebank.per",   //浦发银行
            "com.pingan.pabank.activity",   //平安口袋银行
            "com.gzrcb.mobilebank", //广州农商银行
            "cn.com.cqb.mobilebank.per",    //重庆银行
            "com.chinamworld.bocmbci",  //中国银行
            "com.rytong.app.bankhx",    //浦东发展银行
            "com.csii.huzhou.mobilebank",   //湖州银行
            "cn.com.shbank.mper",   //上海银行
            "com.rytong.bankqd",    //齐鲁银行
            "com.tlbank",   //天联商城
            "com.sookin.scyh",  //大丰金彩云科技有限公司
            "cn.com.hzb.mobilebank.per",    //杭州银行
            "com.chinamworld.klb",  //昆仑银行

            "com.baidu.searchbox",  // 手机百度---baidu search

            "com.tencent.qqlive",  //  腾讯视频   --- Tencent video
            "com.UCMobile", //  UC浏览器  --- Uc browser
            "com.tencent.news", // 腾讯新闻  --- Tencent news
            "com.Qunar", //  去哪儿网  --- Qunar.com
            "com.sohu.sohuvideo", //  手机搜狐(区)  --- Cell phone (District)
            "com.mogujie", //  蘑菇街  --- The mushroom street
            "cn.kuwo.player", //  酷我音乐(区)  --- Cool my music (district)
            "com.wuba", //  58同城(区)  --- 58 city (district)
            "com.ximalaya.ting.android", //  喜马拉雅FM(区)  --- Jim Maraya FM (district)
            "com.letv.android.client", //  乐视视频  --- Letv video
            "com.MobileTicket", //  铁路12306   --- Railway 12306
            "com.tencent.mtt", //  QQ浏览器   ---  QQ  Browser
            "com.tudou.android", //  土豆视频  ---  Potato video
            "com.jm.android.jumei", //  聚美优品   --- Beauty products
            "com.hunantv.imgo.activity", //  芒果TV   --- Mango TV
            "com.changba",// 唱吧     --- Changba
            "com.app.hero.ui", //  凤凰视频  --- Phoenix Video
            "com.youdao.note", // 有道云笔记  --- There is a YouDao cloud note
            "com.kugou.android", // 酷狗音乐   ---  Canidae Music
            "com.netease.newsreader.activity", //  网易新闻     ---  The NetEase News
            "com.baidu.tieba", // 百度贴吧  --- Baidu Tieba
            "com.youdao.dict", //手机有道词典  --- YouDao Mobile Dictionary
            "tv.danmaku.bili", // 哔哩哔哩(bilibili)   --- Bilibili bilibili
            "com.tencent.tmgp.sgame", //王者荣耀    --- King honor

            "com.baidu.BaiduMap", //百度地图     --- Baidu maps
            "com.autonavi.minimap", //高德地图     --- Amap
            "com.ss.android.ugc.aweme", //抖音短视频 --- Jitterbug short video
            "com.happyelements.AndroidAnimal", //开心消消乐   --- Happy Cancellation Le
            "com.xunmeng.pinduoduo", //拼多多    --- Trailed variants
            "com.achievo.vipshop" //唯品会    --- vipshop

    };
    /**
     * Every entry here also appears in bundles, so any package this list accepts also passes
     * isKnownApp. Keep that true when adding entries. Checked only by
     * isKnownNeedBigDataAndCacheApp.
     */
    private static final String[] data_size_big_bundles = {
            "com.sankuai.meituan.takeoutnew",   //美团外卖
            "me.ele",   //饿了么
            "com.ss.android.article.news",  //今日头条
            "com.sina.weibo",   //新浪微博
            "com.netease.newsreader.activity",  //网易新闻
            "com.smile.gifmaker",   //快手
            "com.zhihu.android",    //知乎
            "com.duowan.kiwi",  //虎牙直播
            "com.meelive.ingkee",   //映客直播
            "com.yixia.videoeditor",    //秒拍
            "com.mt.mtxx.mtxx", //美图秀秀
            "com.meitu.meiyancamera",   //美颜相机
            "ctrip.android.view",   //携程旅行
            "com.immomo.momo", //陌陌
            "com.youku.phone",  //优酷
            "com.qiyi.video",   //爱奇艺
            "com.sdu.didi.psnger",  //滴滴打车
            "com.eg.android.AlipayGphone",  //支付宝
            "com.taobao.taobao",    //手机淘宝
            "com.jingdong.app.mall",    //手机京东
            "com.dianping.v1",  //大众点评
            "com.baidu.BaiduMap",   //百度地图
            "com.autonavi.minimap", //高德地图
            "com.jianshu.haruki",   //简书
            "com.tencent.mm",   //微信
            "com.tencent.mobileqq", //QQ
            "com.tencent.qqmusic",  //QQ音乐
            "com.tencent.weread",   //微信读书
            "com.qq.reader",    //QQ 阅读
            "com.changba",  //唱吧
            "com.netease.cloudmusic",   //网易云音乐
            "com.alibaba.android.rimet",  //钉钉

            "com.tencent.qqlive",  //  腾讯视频   --- Tencent video
            "com.UCMobile", //  UC浏览器  --- Uc browser
            "com.tencent.news", // 腾讯新闻  --- Tencent news
            "com.Qunar", //  去哪儿网  --- Qunar.com
            "com.sohu.sohuvideo", //  手机搜狐(区)  --- Cell phone (District)
            "com.mogujie", //  蘑菇街  --- The mushroom street
            "cn.kuwo.player", //  酷我音乐(区)  --- Cool my music (district)
            "com.wuba", //  58同城(区)  --- 58 city (district)
            "com.ximalaya.ting.android", //  喜马拉雅FM(区)  --- Jim Maraya FM (district)
            "com.letv.android.client", //  乐视视频  --- Letv video
            "com.MobileTicket", //  铁路12306   --- Railway 12306
            "com.tencent.mtt", //  QQ浏览器   ---  QQ  Browser
            "com.tudou.android", //  土豆视频  ---  Potato video
            "com.jm.android.jumei", //  聚美优品   --- Beauty products
            "com.hunantv.imgo.activity", //  芒果TV   --- Mango TV
            "com.changba",// 唱吧     --- Changba
            "com.app.hero.ui", //  凤凰视频  --- Phoenix Video
            "com.youdao.note", // 有道云笔记  --- There is a YouDao cloud note
            "com.kugou.android", // 酷狗音乐   ---  Canidae Music
            "com.netease.newsreader.activity", //  网易新闻     ---  The NetEase News
            "com.baidu.tieba", // 百度贴吧  --- Baidu Tieba
            "com.youdao.dict", //手机有道词典  --- YouDao Mobile Dictionary
            "tv.danmaku.bili", // 哔哩哔哩(bilibili)   --- Bilibili bilibili
            "com.tencent.tmgp.sgame", //王者荣耀    --- King honor

            "com.baidu.BaiduMap", //百度地图     --- Baidu maps
            "com.autonavi.minimap", //高德地图     --- Amap
            "com.ss.android.ugc.aweme", //抖音短视频 --- Jitterbug short video
            "com.happyelements.AndroidAnimal", //开心消消乐   --- Happy Cancellation Le
            "com.xunmeng.pinduoduo", //拼多多    --- Trailed variants
            "com.achievo.vipshop" //唯品会    --- vipshop

    };
    /**
     * Checked only by isExcludedApp, and none of these entries appear in the other two lists. The
     * trailing comma is legal in a Java array initializer and adds no element.
     */
    private static final String[] EXCLUDE_BUNDLES = {
            "com.miui.hybrid",
            "com.baidu.map.location",
            "com.baidu.input_huawei",
            "com.baidu.input",
    };

    /**
     * True only when a whole entry matches, ignoring case. A prefix does not count, so
     * "com.tencent" does not match "com.tencent.mm". A null packageName returns false, because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isKnownApp(String packageName) {
        for (String known : bundles) {
            if (known.equalsIgnoreCase(packageName)) {
                Log.d(TAG, "packageName = " + packageName + " is known APP");
                return true;
            }
        }
        // Logs on every miss, so checking many packages writes one debug line for each package.
        Log.d(TAG, "packageName = " + packageName + " is not known APP");
        return false;
    }

    /**
     * Same matching rules as isKnownApp, applied to data_size_big_bundles, including null giving
     * false.
     */
    public static boolean isKnownNeedBigDataAndCacheApp(String packageName) {
        for (String known : data_size_big_bundles) {
            if (known.equalsIgnoreCase(packageName)) {
                Log.d(TAG, "packageName = " + packageName + " is known APP");
                return true;
            }
        }
        Log.d(TAG, "packageName = " + packageName + " is not known APP");
        return false;
    }

    /**
     * Same matching rules as isKnownApp, applied to EXCLUDE_BUNDLES.
     */
    public static boolean isExcludedApp(String packageName) {
        for (String target : EXCLUDE_BUNDLES) {
            if (target.equalsIgnoreCase(packageName)) {
                Log.d(TAG, "packageName = " + packageName + " is in exclude list");
                return true;
            }
        }
        Log.d(TAG, "packageName = " + packageName + " is not in exclude list");
        return false;
    }
}
