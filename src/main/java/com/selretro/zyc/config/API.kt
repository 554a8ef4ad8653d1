package com.selretro.zyc.config

import androidx.collection.ArrayMap

import com.selretro.zyc.result.APKResult
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.result.LikeResult
import com.selretro.zyc.result.ZanResult
import com.selretro.zyc.result.bean.BankCard
import com.selretro.zyc.result.bean.CartShop
import com.selretro.zyc.result.bean.CashLog
import com.selretro.zyc.result.bean.Demand
import com.selretro.zyc.result.bean.DemandEvaluate
import com.selretro.zyc.result.bean.EvaluateResult
import com.selretro.zyc.result.bean.GiftLog
import com.selretro.zyc.result.bean.Notice
import com.selretro.zyc.result.bean.Order
import com.selretro.zyc.result.bean.Product
import com.selretro.zyc.result.bean.ProductEvaluate
import com.selretro.zyc.result.bean.RechargeLog
import com.selretro.zyc.result.bean.Shop
import com.selretro.zyc.result.bean.Video
import com.selretro.zyc.result.bean.VideoEvaluate
import com.selretro.zyc.result.bean.Vip
import com.selretro.zyc.result.bean.ZMessage
import com.selretro.zyc.result.bean.ZUser
import com.selretro.zyc.ui.live.base.LiveRoom
import com.selretro.zyc.ui.live.view.gift.Gift
import com.selretro.zyc.ui.live.view.gold.Gold
import com.selretro.zyc.ui.my.address.Address
import com.selretro.zyc.ui.pay.BasePay

import io.reactivex.Flowable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface API {
    /*---------------------------------------用户相关--------------------------------------------*/

    /** 注册 **/
    @POST("/api/user/register")
    fun register(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 登陆 **/
    @POST("/api/user/login")
    fun login(@Body params: ArrayMap<String, Any>): Flowable<BaseTResult<ZUser>>

    /** 微信登陆 **/
    @POST("/api/user/loginByWeChat")
    fun loginByWeChat(@Body params: ArrayMap<String, Any>): Flowable<BaseTResult<ZUser>>

    /** 获取注册验证码 **/
    @GET("/api/user/getRegisterCode")
    fun getRegisterCode(@Query("phone") phone: String): Flowable<BaseResult>

    /** 获取找回密码验证码 **/
    @GET("/api/user/getResetCode")
    fun getResetCode(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<String>>

    /** 重置密码 **/
    @POST("/api/user/resetPassWord")
    fun resetPassWord(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取用户个人信息 **/
    @GET("/api/user/getUserInfo")
    fun getUserInfo(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<ZUser>>

    /** 修改个人信息
     *
     *  用户昵称,nick
     *  用户头像URL,headUrl
     *  性别 1男 2女,sex
     *  生日(格式2018-01-01),birthday
     *  所在城市,city
     *  学校,school
     *  年级,grade
     *  个人标签,tag
     *  职业,work
     * **/
    @POST("/api/user/changeUserInfo")
    fun changeUserInfo(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取换绑手机验证码 **/
    @GET("/api/user/resetPhoneCode")
    fun resetPhoneCode(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<String>>

    /** 修改手机号码
     *
     *  手机号,phone
     *  验证码,code
     * **/
    @POST("/api/user/resetPhone")
    fun resetPhone(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取收货地址列表 **/
    @GET("/api/user/getUserAddressList")
    fun getUserAddressList(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<Address>>

    /** 修改收货地址 **/
    @POST("/api/user/changeUserAddress")
    fun changeUserAddress(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取默认收货地址 **/
    @GET("/api/user/getUserDefaultAddress")
    fun getUserDefaultAddress(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<Address>>

    /** 删除地址 **/
    @GET("/api/user/deleteUserAddress")
    fun deleteUserAddress(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取购物车列表 **/
    @GET("/api/user/getUserCartList")
    fun getUserCartList(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<CartShop>>

    /** 添加购物车
     *
     *  商品id,productId
     *  数量,num
     * **/
    @POST("/api/user/addUserCart")
    fun addUserCart(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 修改购物车个数
     *
     *  购物车id,cartId
     *  数量,num
     * **/
    @GET("/api/user/changeCartNum")
    fun changeCartNum(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 删除购物车
     *
     *  购物车id列表,cartIds
     * **/
    @POST("/api/user/deleteCartsByIds")
    fun deleteCartsByIds(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取账户余额 **/
    @GET("/api/live/getCurrencyBalance")
    fun queryMyLiveGold(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<Long>>

    /** 获取所有充值项 **/
    @GET("/api/live/getCurrencyStandard")
    fun getGolds(): Flowable<BaseListResult<Gold>>

    /** 获取充值参数
     *
     *  平台币项id,standardId
     *  支付类型,payType
     * **/
    @GET("/api/user/doPay")
    fun getRechargeParams(@QueryMap params: ArrayMap<String, Any>): Flowable<BasePay.PayResult>

    /** 获取充值结果 **/
    @GET("/api/vip/getRechargeResult")
    fun getRechargeResult(@Query("orderId") orderId: String): Flowable<BaseResult>

    /** 提现
     *
     *  提现金额,amount
     *  银行卡号id,bankId
     * **/
    @POST("/api/user/withdraw")
    fun userWithdraw(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 充值
     *
     *  充值（元）,rechargeAmt
     * **/
    @POST("/api/user/recharge")
    fun recharge(@Body params: ArrayMap<String, Any>): Flowable<BaseTResult<String>>

    /** 取消充值 **/
    @GET("/api/user/cancelRecharge")
    fun cancelRecharge(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 添加银行卡
     *
     *  持卡人姓名,cardName
     *  用户身份类型 1个人 2公司,cardType
     *  银行id,bankId
     *  银行卡号,bankCard
     *  验证码,code
     *  手机号码,phone
     * **/
    @POST("/api/user/addUserBankCard")
    fun addUserBankCard(@Body params: BankCard): Flowable<BaseResult>

    /** 获取银行卡列表 **/
    @GET("/api/user/getUserBankCard")
    fun getUserBank(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<BankCard>>

    /** 发送银行卡验证码 **/
    @GET("/api/user/sendBankCardCode")
    fun sendBankCardCode(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<String>>

    /** 获取充值记录
     *
     *  类型 1平台币 2会员,type
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/user/getRechargeRecord")
    fun getRechargeRecord(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<RechargeLog>>

    /** 获取提现记录
     *
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/user/getWithdrawalEecord")
    fun getWithdrawalEecord(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<CashLog>>

    /** 获取邀请码列表
     *
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/user/getUserInviteList")
    fun getUserInviteList(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<String>>

    /** 获取消息列表
     *
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/common/getInformation")
    fun getInformation(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<ZMessage>>

    /** 联系客服 **/
    @POST("/api/common/commitFeedback")
    fun commitFeedback(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /*---------------------------------------直播--------------------------------------------*/

    /** 申请直播间
     *
     *  姓名,name
     *  手机号码,mobile
     *  微信号,socialKey
     *  身份证号码,id_card
     *  手持身份证照片,head
     *  身份证正面,front
     *  身份证反面,back
     * **/
    @POST("/api/live/applyLive")
    fun applyLiveRoom(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 申请直播间状态
     *
     *  用户id,userId
     */
    @GET("/api/live/getRoomCheck")
    fun getLivePush(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<LiveRoom>>

    /** 修改直播间信息
     *
     *  用户id,userId
     *  封面,liveImg
     *  名字,name
     *  简介,profile
     */
    @GET("/api/live/updateLiveVersion")
    fun updateLiveVersion(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<Long>>

    /** 获取直播版本号
     *
     *  直播间id,roomId
     */
    @GET("/api/live/getLiveVersion")
    fun getLiveVersion(@Query("roomId") roomId: String): Flowable<BaseTResult<Long>>

    /** 结束直播 **/
    @GET("/api/live/shutLive")
    fun shutLive(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取用户切换直播间流 **/
    @GET("/api/live/checkIsPlay")
    fun checkIsPlay(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<LiveRoom>>

    /** 用户充值直播间平台币 **/
    @POST("/api/live/addUserRechargeOrder")
    fun addUserRechargeOrder(@Body params: ArrayMap<String, Any>): Flowable<BaseTResult<String>>

    /** 获取充值结果 **/
    @GET("/api/live/getPayResult")
    fun doLiveLooperQueryOrderStatus(@Query("orderId") orderId: String): Flowable<BaseResult>

    /** 获取直播间列表
     *
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/live/getLiveList")
    fun getLiveList(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<LiveRoom>>

    /** 关注或取关直播间
     *
     *  用户id,userId
     *  直播间id,roomId
     *  类型 1 关注 2 取消关注,type
     */
    @GET("/api/live/changeConcern")
    fun focusLiveRoom(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取关注直播列表
     *
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/live/getConcernList")
    fun getConcernList(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<LiveRoom>>

    /** 获取聊天室人员 **/
    @GET("/api/live/getLiveUserList")
    fun getChatRoomMember(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<ArrayMap<String, String>>>

    /** 加入聊天室 **/
    @GET("/api/live/turnoverChat")
    fun joinChatRoom(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 退出聊天室 **/
    @GET("/api/live/quitChat")
    fun leaveChatRoom(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取所有礼物列表 **/
    @GET("/api/live/getGifts")
    fun getGifts(): Flowable<BaseListResult<Gift>>

    /** 发送礼物 **/
    @POST("/api/live/sendGift")
    fun sendGift(@Body giftLog: GiftLog): Flowable<BaseResult>

    /** 创建礼物订单
     *
     *  直播间id,type
     *  付款方式 1平台币 2支付宝 3微信,payType
     *  商品金额,money
     * **/
    @GET("/api/live/doPay")
    fun doLivePay(@QueryMap params: ArrayMap<String, Any>): Flowable<BasePay.PayResult>

    /** 获取开屏图 **/
    @GET("/api/live/getStartImage")
    fun getStartImage(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<String>>

    /** 取消礼物订单
     *
     *  订单id,orderId
     * **/
    @GET("/api/live/cancelOrder")
    fun cancelLiveOrder(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseResult>

    /*---------------------------------------商城--------------------------------------------*/

    /** 获取商城商品列表
     *
     *  商品分类 1 生活用品 2 电子数码 3 服装鞋包 4 图书音像 5其他,type
     *  搜索关键字,searchKey
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/product/getProductList")
    fun queryProducts(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<Product>>

    /** 获取我发布的商品列表
     *
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/product/getMyProductList")
    fun getMyProductList(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<Product>>

    /** 获取修改商品信息
     *
     *  商品id,productId
     * **/
    @GET("/api/product/getProductById")
    fun getProductById(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<Product>>

    /** 发布商品
     *
     *  商品名,productTitle
     * 	商品分类 1 生活用品 2 电子数码 3 服装鞋包 4 图书音像 5其他,type
     * 	商品等级 1一级 2二级 3三级,level
     * 	商品价格,productMoney
     * 	商品原价,productOldMoney
     * 	商品简介,productIntro
     * 	图片1,img1
     * 	图片2,img1
     * 	图片3,img1
     * 	图片主页,img1
     * **/
    @POST("/api/product/addProduct")
    fun addProduct(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 修改发布商品信息
     *
     *  商品id,productId
     *  商品价格,productMoney
     *  商品简介,productIntro
     * **/
    @POST("/api/product/updateProduct")
    fun updateProduct(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取收藏列表
     *
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/product/getUserCollectList")
    fun getUserCollectList(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<Product>>

    /** 收藏商品
     *
     *  商品id,productId
     * **/
    @GET("/api/product/changeCollect")
    fun changeCollect(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 取消收藏商品
     *
     *  商品id,productId
     * **/
    @GET("/api/product/removeCollect")
    fun removeCollect(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 用户提交 商品或者订单 评价
     *
     * 	商品id,productId
     * 	用户id,userId
     * 	订单id,orderId
     * 	评分,level
     * 	评论,content
     * 	图片1,img1
     * 	图片2,img2
     * 	图片3,img3
     * **/
    @POST("/api/order/orderRate")
    fun orderEvaluate(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取商品评论列表
     *
     *  商品id,productId
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/product/getProductCommont")
    fun getProductCommont(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<ProductEvaluate>>

    /** 提交下单
     *
     *  地址id,addressId
     *  订单备注,orderRemark
     *  商品信息列表,strJson 字段：productId，num
     * **/
    @POST("/api/order/placeOrder")
    fun createOrder(@Body params: ArrayMap<String, Any>): Flowable<BaseTResult<String>>

    /** 取消订单
     *
     * 订单id,orderId
     * **/
    @POST("/api/order/cancelOrder")
    fun cancelOrder(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取订单
     *
     *  状态：-1所有订单，0待付款，1待发货，2已发货，3待评价，21退货中，22已退货，30已完成,state
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/order/getUserOrderList")
    fun queryUserOrders(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<Order>>

    /** 获取订单详情
     *
     *  订单id,orderId
     * **/
    @GET("/api/order/getOrderDetails")
    fun queryUserOrderDetail(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<Order>>

    /** 确认收货
     *
     * 订单id,orderId
     * **/
    @POST("/api/order/confirmReceipt")
    fun confirmReceipt(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 退货
     *
     *  订单id,orderId
     *  申请原因,remark
     *  图片1,img1
     * 	图片2,img2
     * 	图片3,img3
     * **/
    @POST("/api/order/refund")
    fun refund(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 撤销退货
     *
     *  订单id,orderId
     * **/
    @POST("/api/order/modifyRefund")
    fun modifyRefund(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 支付订单
     *
     * 订单id,orderId
     * 付款方式 1平台币 2支付宝 3微信,payType
     * 商品金额,money
     * **/
    @GET("/api/pay/doPay")
    fun doPay(@QueryMap params: ArrayMap<String, Any>): Flowable<BasePay.PayResult>

    /** 轮询查询订单状态
     *
     *  订单id,orderId
     * **/
    @GET("/api/pay/getPayResult")
    fun doLooperQueryOrderStatus(@Query("orderId") orderId: String): Flowable<BaseResult>

    /** 申请成为商家
     *
     *  店铺图片,shopImg
     *  店铺名称,name
     *  店铺简介,profile
     *  商家手机号,phone
     *  商家微信号,wechat
     *  录入店铺地址,address
     *  营业执照,license
     *  身份证正面,idcardFront
     *  身份证反面,idcardReverse
     *  验证码,code
     * **/
    @POST("/api/merchant/applyMerchant")
    fun applyMerchant(@Body params: ArrayMap<String, Any>): Flowable<BaseTResult<String>>

    /** 获取商家验证码 **/
    @GET("/api/merchant/getApplyCode")
    fun getApplyCode(@Query("phone") phone: String): Flowable<BaseResult>

    /** 获取商家信息 **/
    @GET("/api/merchant/queryShopInfo")
    fun queryShopInfo(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<Shop>>

    /** 查询商家状态 **/
    @GET("/api/merchant/isMerchant")
    fun isMerchant(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<ArrayMap<String, String>>>

    /** 通过id查询商家信息 **/
    @GET("/api/merchant/selectMerechantById")
    fun selectMerechantById(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<ArrayMap<String, Any>>>

    /** 获取商家列表
     *
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/merchant/getMerchantList")
    fun getMerchantList(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<Shop>>

    /** 店铺提现
     *
     *  提现金额,amount
     *  银行卡号id,bankId
     * **/
    @POST("/api/merchant/withdraw")
    fun shopWithdraw(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取店铺提现记录
     *
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     * **/
    @GET("/api/merchant/getMerchantWithdrawalRecord")
    fun getMerchantWithdrawalRecord(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<CashLog>>

    /** 保存店铺信息
     *
     *  店铺id,merchantId
     *  店铺图片,shopImg
     *  店铺简介,profile
     *  商家联系方式,phone
     * **/
    @POST("/api/merchant/saveMerchantInfo")
    fun saveMerchantInfo(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /** 获取店铺统计
     *
     *  商家id,merchantId
     * **/
    @GET("/api/order/getMerchantStatistics")
    fun getMerchantStatistics(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<ArrayMap<String, String>>>

    /** (商家)获取订单详情
     *
     *  订单id,orderId
     * **/
    @GET("/api/order/getMerchantInfo")
    fun getMerchantInfo(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseTResult<ArrayMap<String, String>>>

    /** 发货
     *
     *  订单id,orderId
     *  物流公司,logisticsCompany
     *  物流单号,logisticsCode
     * **/
    @POST("/api/order/shipments")
    fun shipments(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /****************************************用户短视频**************************************/

    /**
     * 查询用户动态短视频
     *
     * 查询看哪个商户的动态,userId
     * 时间戳,time
     * 类型 1上 2下,loadType
     * 每页条数,pageSize
     * @param params
     * **/
    @GET("/api/video/getVideoList")
    fun getVideoList(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<Video>>

    /**
     * 保存短视频
     *
     * 封面图,image
     * 标题,title
     * 内容,content
     * 视频链接,videown
     *
     * @param params
     * **/
    @POST("/api/video/saveVideo")
    fun saveVideo(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /**
     * 获取评论短视频列表
     *
     * 视频id,id
     * 时间戳,time
     * 类型 1上 2下,loadType
     * 每页条数,pageSize
     * @param params
     * **/
    @GET("/api/video/getWordList")
    fun getWordList(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<VideoEvaluate>>

    /**
     * 短视频评论点赞或取消点赞
     *
     * 评论id,id
     * 类型 1是0否,type
     * @param params
     * **/
    @GET("/api/video/changeVideoLike")
    fun changeVideoLike(@QueryMap params: ArrayMap<String, Any>): Flowable<LikeResult>

    /**
     * 添加短视频评论
     *
     * 视频ID,videoid
     * 回复用户ID(0表示评论),replyUserId
     * 评论内容,content
     * @param params
     * **/
    @POST("/api/video/addVideoWord")
    fun addVideoWord(@Body params: ArrayMap<String, Any>): Flowable<EvaluateResult>

    /**
     * 短视频收藏
     *
     * 视频ID,videoid
     * @param params
     * **/
    @POST("/api/video/addCollect")
    fun addVideoCollect(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /**
     * 获取短视频收藏列表
     *
     * 时间戳,time
     * 类型 1上 2下,loadType
     * 每页条数,pageSize
     * @param params
     * **/
    @GET("/api/video/getCollectVideoList")
    fun getCollectVideoList(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<Video>>

    /**
     * 取消短视频收藏
     *
     * 视频ID,videoid
     * @param params
     * **/
    @POST("/api/video/removeCollect")
    fun removeVideoCollect(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /****************************************求购*******************************************/

    /**
     * 发布求购
     *
     * 求购大类,type
     * 求购详情,title
     * 预算范围,moneyRang
     * 联系方式,contact
     * 联系电话,phone
     * 地址,address
     * 更多描述,describe
     * 图片1,img1
     * 图片2,img2
     * 图片3,img3
     * @param params
     * **/
    @POST("/api/purchase/releaseFor")
    fun publishDemand(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>

    /**
     * 求购列表
     *
     *
     * 搜索关键字,searchKey
     * 时间戳,time
     * 类型 1上 2下,loadType
     * 每页条数,pageSize
     * @param params
     * **/
    @GET("/api/purchase/getPurchaseList")
    fun queryDemands(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<Demand>>

    /**
     * 我的求购列表
     *
     *
     * -1所有订单，0待处理，1处理中，2已完成,state
     * 时间戳,time
     * 类型 1上 2下,loadType
     * 每页条数,pageSize
     * @param params
     * **/
    @GET("/api/purchase/getMyPurchases")
    fun getMyPurchases(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<Demand>>


    /**
     * 删除求购
     *
     *
     * 求购Id,purchasesId
     * @param params
     * **/
    @GET("/api/purchase/deletePurchase")
    fun deletePurchase(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseResult>

    /**
     * 求购评论添加
     *
     * 回复用户ID(0表示评论),replyUserId
     * 评论内容,content
     * @param params
     * **/
    @POST("/api/purchase/savePurchaseWord")
    fun savePurchaseWord(@Body params: ArrayMap<String, Any>): Flowable<EvaluateResult>

    /**
     * 求购评论列表
     *
     * 求购ID,id
     * @param params
     *
     * 时间戳,time
     * 类型 1上 2下,loadType
     * 每页条数,pageSize
     * **/
    @GET("/api/purchase/getPurchasesCommont")
    fun getPurchasesCommont(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<DemandEvaluate>>

    /**
     * 求购评论点赞或取消点赞
     *
     * 评论id,id
     * 点赞类型 1是0否,type
     * @param params
     * **/
    @GET("/api/purchase/changeLike")
    fun changeLike(@QueryMap params: ArrayMap<String, Any>): Flowable<ZanResult>


    /**
     * 更新求购
     *
     * 求购ID,id
     * 求购大类,type
     * 标题,title
     * 联系方式,contact
     * 联系电话,phone
     * 地址,address
     * 图片1,img1
     * 图片2,img2
     * 图片3,img3
     * @param params
     * **/
    @POST("/api/purchase/updatePurchase")
    fun updatePurchase(@Body params: ArrayMap<String, Any>): Flowable<BaseResult>


    /**
     * 检查apk更新
     * **/
    @GET("api/common/getVersionMessage")
    fun checkApkVersion(): Flowable<APKResult>


    /**
     * 获取条款
     * 根据类型获取条款 1注册条款 2直播条款 3入会条款 4 求购条例
     *
     * 类型,type
     * **/
    @GET("/api/common/getAgreement")
    fun getAgreement(@Query("type") type: Int): Flowable<BaseTResult<ArrayMap<String, Any>>>

    /**
     * 会员卡列表
     *
     * 时间戳,time
     * 类型 1上 2下,loadType
     * 每页条数,pageSize
     * **/
    @GET("/api/vip/getVipCard")
    fun getVipCard(@QueryMap params: ArrayMap<String, Any>): Flowable<BaseListResult<Vip>>

    /**
     * 会员卡下单
     *
     * 会员卡id,vipCardId
     * 会员卡数量,num
     * 支付类型 1平台币 2支付宝 3微信,payType
     *
     * **/
    @POST("/api/vip/placeOrder")
    fun placeVipOrder(@Body params: ArrayMap<String, Any>): Flowable<BaseTResult<String>>

    /**
     * 充值会员
     *
     * 充值的的订单号,orderId
     * 支付类型 1平台币 2支付宝 3微信,payType
     *
     * **/
    @GET("/api/vip/doPay")
    fun doVipPay(@QueryMap params: ArrayMap<String, Any>): Flowable<BasePay.PayResult>

    /**
     * 轮询充值结果
     *
     *  充值订单id,orderId
     *
     * **/
    @GET("/api/vip/getPayResult")
    fun doLooperQueryVipStatus(@Query("orderId")orderId: String):Flowable<BaseResult>


    /**
     * 取消充值下单
     *
     *  订单id,orderId
     *
     * **/
    @GET("/api/vip/cancelOrder")
    fun cancelVipOrder(@QueryMap params: ArrayMap<String,Any>):Flowable<BaseResult>


    /**
     * 公告列表
     *
     *  时间戳,time
     *  类型 1上 2下,loadType
     *  每页条数,pageSize
     *
     * **/
    @GET("/api/notice/getNotices")
    fun getNotices(@QueryMap params: ArrayMap<String, Any>):Flowable<BaseListResult<Notice>>
}
