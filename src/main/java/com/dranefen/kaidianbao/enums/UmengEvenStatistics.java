/*
 * Numbers statistics events in declaration order, using a counter kept in EnumsUmengEvenStatistics
 * because an enum constructor may not read the enum's own mutable static fields. A constant with
 * an explicit code sets the counter to that code plus one, and each bare constant after it takes
 * the counter and advances it. The codes therefore form three runs: 10001-10101 for the order,
 * goods and mine events and the Successed/Failed/Error triples; 20001-20072 for the timeouts and
 * the later groups of four; and 30001-30040 for the rest. The runs do not overlap, so no two
 * constants share a code.
 */
package com.dranefen.kaidianbao.enums;

/**
 *  友盟时间统计
 *
 * 如果CODE不连续，需要指定CODE值
 *
 */
public enum UmengEvenStatistics {

    /**
     *  订单
     */
    OrderDelieveryEvent(10001)             ,   /* 订单待发货-发货     */
    /**
     * Takes 10002, since OrderDelieveryEvent's explicit 10001 left the counter there; the order
     * block runs 10001 to 10006.
     */
    OrderMoreEvent                         ,   /* 订单更多           */
    OrderAddressEvent                      ,   /* 订单已发货页面地址 */
    OrderDueAddressEvent                   ,
    OrderAddressCopyEvent                  ,   /* 订单已发货页面地址-复制 */
    OrderAddressCancelEvent                ,   /* 订单已发货页面地址-撤销 */

    /**
     *  商品
     */
    GoodsPanEvent                          ,   /* 转盘             */
    GoodsClickEvent                        ,   /* 点击转盘商品     */
    GoodsEditCancelEvent                   ,   /* 商品编辑-取消    */
    GoodsEditUpdateEvent                   ,   /* 商品编辑-更新    */
    GoodsEditImageAddEvent                 ,   /* 商品编辑主图-添加-添加   */
    GoodsEditImageClickEvent               ,   /* 商品编辑主图-添加-点击图片   */
    GoodsEditRecommendEvent                ,   /* 商品编辑-推荐    */
    GoodsEditTypeAddEvent                  ,   /* 商品编辑分类-+   */
    GoodsEditPictorialEvent                ,   /* 商品编辑-橱窗    */
    PictorialCancelEvent                     , /* 橱窗-取消       */
    PictorialUpdateEvent                   ,   /* 橱窗-更新       */
    PictorialImageEditEvent                ,   /* 橱窗主图-编辑      */
    PictorialModelEditEvent                ,   /* 橱窗模版-编辑      */
    GoodsEditDeleteEvent                   ,

    /**
     *  我的
     */
    MineShopEvent                          ,   /* 我的-微店        */
    MineBankEvent                          ,   /* 我的-钱包        */
    MineShareEvent                         ,   /* 我的-分享        */
    MinePasswordEvent                      ,
    MineShopBabyEvent                      ,   /* 我的-微店小白     */
    MineFeedbackEvent                      ,   /* 我的-意见反馈     */
    MineUpdateEvent                        ,   /* 我的-检测更新     */
    MineAboutEvent                         ,   /* 我的-关于开店宝   */
    MineLogoutEvent                        ,   /* 我的-退出登陆    */


    /**
     *  成功统计
     */
    GoodsUpdateSuccessed                   ,  //S_UpdategoodsListener             [ 58]
    GoodsUpdateFailed                      ,  //F_UpdategoodsListener             [ 58]
    GoodsUpdateError                       ,  //E_UpdategoodsListener             [ 58]

    CheckUpdateSuccessed                   ,  //S_CheckUpdateListener             [ 46]
    CheckUpdateFailed                      ,  //F_CheckUpdateListener             [ 46]
    CheckUpdateError                       ,  //E_CheckUpdateListener             [ 46]

    DeleteGoodsSuccessed                   ,  //S_DelgoodsListener                [ 41]
    DeleteGoodsFailed                      ,  //F_DelgoodsListener                [ 41]
    DeleteGoodsError                       ,  //E_DelgoodsListener                [ 41]

    GetBankInfoSuccessed                   ,  //S_ListbankListener                [ 30]
    GetBankInfoFailed                      ,  //F_ListbankListener                [ 30]
    GetBankInfoError                       ,  //E_ListbankListener                [ 30]

    OutGoodsSuccessed                      ,  //S_OutgoodsListener                [ 24]
    OutGoodsFailed                         ,  //F_OutgoodsListener                [ 24]
    OutGoodsError                          ,  //E_OutgoodsListener                [ 24]

    GetExpressListSuccessed                ,  //S_OutexpressListener              [ 20]
    GetExpressListFailed                   ,  //F_OutexpressListener              [ 20]
    GetExpressListError                    ,  //E_OutexpressListener              [ 20]

    OutSMScoderegionSuccessed              ,  //S_OutsmscoderegionListener        [ 19]
    OutSMScoderegionFailed                 ,  //F_OutsmscoderegionListener        [ 19]
    OutSMScoderegionError                  ,  //E_OutsmscoderegionListener        [ 19]

    OutSMScodeSuccessed                    ,  //S_OutsmscodeListener              [ 19]
    OutSMScodeFailed                       ,  //F_OutsmscodeListener              [ 19]
    OutSMScodeError                        ,  //E_OutsmscodeListener              [ 19]

    /**
     * By the ninth triple the counter has reached 10054, so ListOrderSuccessed is 10054 and
     * ListOrderError 10056.
     */
    ListOrderSuccessed                     ,  //S_ListorderListener               [ 17]
    ListOrderFailed                        ,  //F_ListorderListener               [ 17]
    ListOrderError                         ,  //E_ListorderListener               [ 17]

    GetPaymentsSuccessed                   ,  //S_OutpaymentsListener             [ 16]
    GetPaymentsFailed                      ,  //F_OutpaymentsListener             [ 16]
    GetPaymentsError                       ,  //E_OutpaymentsListener             [ 16]

    OutByshopSuccessed                     ,  //S_OutbyshopListener               [ 14]
    OutByshopFailed                        ,  //F_OutbyshopListener               [ 14]
    OutByshopError                         ,  //E_OutbyshopListener               [ 14]

    InputByshopSuccessed                   ,  //S_InputbyshopListener             [ 10]
    InputByshopFailed                      ,  //F_InputbyshopListener             [ 10]
    InputByshopError                       ,  //E_InputbyshopListener             [ 10]

    InputMessageSuccessed                  ,  //S_InputmessageListener            [ 8]
    InputMessageFailed                     ,  //F_InputmessageListener            [ 8]
    InputMessageError                      ,  //E_InputmessageListener            [ 8]

    LoginSuccessed                         ,  //S_LoginListener                   [ 8]
    LoginFailed                            ,  //F_LoginListener                   [ 8]
    LoginError                             ,  //E_LoginListener                   [ 8]

    AliveTimeSuccessed                     ,  //S_AlivetimeListener               [ 5]
    AliveTimeFailed                        ,  //F_AlivetimeListener               [ 5]
    AliveTimeError                         ,  //E_AlivetimeListener               [ 5]

    OutSMScodebankSuccessed                ,  //S_OutsmscodebankListener          [ 5]
    OutSMScodebankFailed                   ,  //F_OutsmscodebankListener          [ 5]
    OutSMScodebankError                    ,  //E_OutsmscodebankListener          [ 5]

    /**
     * The seventeenth triple: RegisterSuccessed is 10078 and RegisterError 10080.
     */
    RegisterSuccessed                      ,  //S_RegisterListener                [ 5]
    RegisterFailed                         ,  //F_RegisterListener                [ 5]
    RegisterError                          ,  //E_RegisterListener                [ 5]

    UpdateGoodssortSuccessed               ,  //S_UpdategoodssortListener         [ 5]
    UpdateGoodssortFailed                  ,  //F_UpdategoodssortListener         [ 5]
    UpdateGoodssortError                   ,  //E_UpdategoodssortListener         [ 5]

    UpdateGoodsSuccessed                   ,  //S_UpdategoodsListener             [ 5]
    UpdateGoodsFailed                      ,  //F_UpdategoodsListener             [ 5]
    UpdateGoodsError                       ,  //E_UpdategoodsListener             [ 5]

    UpdatedeliversSuccessed                ,  //S_UpdatedeliversListener          [ 5]
    UpdatedeliversFailed                   ,  //F_UpdatedeliversListener          [ 5]
    UpdatedeliversError                    ,  //E_UpdatedeliversListener          [ 5]

    UpdatePaymentsSuccessed                ,  //S_UpdatepaymentsListener          [ 5]
    UpdatePaymentsFailed                   ,  //F_UpdatepaymentsListener          [ 5]
    UpdatePaymentsError                    ,  //E_UpdatepaymentsListener          [ 5]

    GpsUpFileSuccessed                     ,  //S_GpsupfileListener               [ 2]
    GpsUpFileFailed                        ,  //F_GpsupfileListener               [ 2]
    GpsUpFileError                         ,  //E_GpsupfileListener               [ 2]

    GpsAudioFileSuccessed                  ,  //S_GpsaudiofileListener            [ 2]
    GpsAudioFileFailed                     ,  //F_GpsaudiofileListener            [ 2]
    GpsAudioFileError                      ,  //E_GpsaudiofileListener            [ 2]

    /**
     * The last triple takes 10099, 10100 and 10101 and leaves the counter at 10102 until the next
     * explicit code replaces it.
     */
    UpdateRegSuccessed                     ,  //S_UpdatereqListener               [ 1]
    UpdateRegFailed                        ,  //F_UpdatereqListener               [ 1]
    UpdateRegError                         ,  //E_UpdatereqListener               [ 1]

    /**
     *  时间统计
     */
    GoodsUpdateTimeout               (20001) ,  //T_UpdategoodsListener             [ 58]
    CheckUpdateTimeout                       ,  //T_CheckUpdateListener             [ 46]
    DeleteGoodsTimeout                       ,  //T_DelgoodsListener                [ 41]
    GetBankInfoTimeout                       ,  //T_ListbankListener                [ 30]
    OutGoodsTimeout                          ,  //T_OutgoodsListener                [ 24]
    GetExpressListTimeout                    ,  //T_OutexpressListener              [ 20]
    OutSMScoderegionTimeout                  ,  //T_OutsmscoderegionListener        [ 19]
    OutSMScodeTimeout                        ,  //T_OutsmscodeListener              [ 19]
    ListOrderTimeout                         ,  //T_ListorderListener               [ 17]
    GetPaymentsTimeout                       ,  //T_OutpaymentsListener             [ 16]
    OutByshopTimeout                         ,  //T_OutbyshopListener               [ 14]
    InputByshopTimeout                       ,  //T_InputbyshopListener             [ 10]
    InputMessageTimeout                      ,  //T_InputmessageListener            [  8]
    LoginTimeout                             ,  //T_LoginListener                   [  8]
    AliveTimeTimeout                         ,  //T_AlivetimeListener               [  5]
    OutSMScodebankTimeout                    ,  //T_OutsmscodebankListener          [  5]
    RegisterTimeout                          ,  //T_RegisterListener                [  5]
    UpdateGoodssortTimeout                   ,  //T_UpdategoodssortListener         [  5]
    UpdateGoodsTimeout                       ,  //T_UpdategoodsListener             [  5]
    UpdatedeliversTimeout                    ,  //T_UpdatedeliversListener          [  5]
    UpdatePaymentsTimeout                    ,  //T_UpdatepaymentsListener          [  5]
    GpsUpFileTimeout                         ,  //T_GpsupfileListener               [  2]
    GpsAudioFileTimeout                      ,  //T_GpsaudiofileListener            [  2]
    /**
     * The twenty-fourth timeout, so it gets 20024.
     */
    UpdateRegTimeout                         ,  //T_UpdatereqListener               [  1]
    /**
     * 其他统计
     */
    UpdateOrderPriceSuccessed                ,  //订单价格更新.
    UpdateOrderPriceFailed                   ,
    UpdateOrderPriceError                    ,
    UpdateOrderPriceTimeout                  ,

    FileDownloadSuccessed                    ,  //文件下载
    FileDownloadFailed                       ,
    FileDownloadError                        ,
    FileDownloadTimeout                      ,
    FeedbackSuccessed                        ,  //用户反馈.
    FeedbackFailed                           ,
    FeedbackError                            ,
    FeedbackTimeout                          ,
    /**
     * The XXXX group takes 20037 to 20040.
     */
    XXXXSuccessed                            ,  //统计
    XXXXFailed                               ,
    XXXXError                                ,
    XXXXTimeout                              ,
    //添加类目
    CategoriesListSuccessed                  ,
    CategoriesListFailed                     ,
    CategoriesListError                      ,
    CategoriesListTimeout                    ,
    AddCategorySuccessed                     ,
    AddCategoryFailed                        ,
    AddCategoryError                         ,
    AddCategoryTimeout                       ,
    DeleteCategorySuccessed                  ,
    DeleteCategoryFailed                     ,
    DeleteCategoryError                      ,
    DeleteCategoryTimeout                    ,
    UpdateCategorySuccessed                  ,
    UpdateCategoryFailed                     ,
    UpdateCategoryError                      ,
    UpdateCategoryTimeout                    ,
    //取所有浏览商品信息
    OutBrowseGoodsSuccessed                  ,
    OutBrowseGoodsFailed                     ,
    OutBrowseGoodsError                      ,
    OutBrowseGoodsTimeout                    ,

    //删除订单
    DeleteOrderSuccessed                     ,
    DeleteOrderFailed                        ,
    DeleteOrderError                         ,
    DeleteOrderTimeout                       ,

    //我要卖货上架
    SoldOnSuccessed                     ,
    SoldOnFailed                        ,
    SoldOnError                         ,
    SoldOnTimeout                       ,

    //我要卖货下架
    SoldOffSuccessed                     ,
    SoldOffFailed                        ,
    SoldOffError                         ,
    SoldOffTimeout                       ,

    /**
     * The explicit 30001 starts the third run, and ShopPreviewEvent follows at 30002.
     */
    ShareShopEvent(30001                )  ,   /* 点击分享微店         */
    ShopPreviewEvent                       ,   /* 点击微店分享         */
    WebViewRefreshEvent                    ,   /* 微店界面刷新         */
    WebViewCloseEvent                      ,   /* 微店界面关闭         */
    SharePictorialEvent                    ,   /* 微店界面分享橱窗     */
    ShareURLEvent                          ,   /* 微店界面分享钱包     */
    GoodsDetailEvent                       ,   /* 微店界面进入商品详情 */

    //商品管理
    ChangeExpressCompanyEvent                ,   /* 更换物流公司 */
    GoodsPullToRefreshEvent                  ,   /* 商品管理界面下拉刷新         */
    //发货
    DialEvent                               ,   /* 拨打电话         */
    SelectExpressCompanyEvent               ,   /* 选择物流     */
    // 帮助
    AboutReputationEvent                    ,   /* 点击信誉建设     */
    AboutUseAgreementEvent                    ,   /* 点击使用协议     */
    AboutMarketingManagementEvent             ,   /* 点击营销攻略     */
    PasswordAlertOKEvent                        ,   /* 修改密码密码修改提示框，点击确定 */
    PasswordAlertCancelEvent                    ,   /* 修改密码密码修改提示框， 点击修改，取消*/

    /**
     * CopyOrderLinkEvent is 30017 and ChangeOrderOKAlertIKnownEvent 30022.
     */
    CopyOrderLinkEvent                            ,   /* 点击复制订单号信息*/
    ChangeOrderEvent                           ,   /* 点击修改*/
    ChangeOrder_AlertOKEvent                   , /*修改订单，确定 */
    ChangeOrder_AlertCancelEvent              ,   /*修改订单，取消*/
    ChangeOrderOKAlertRetryEvent                      ,   /* 改单申请成功，提交修改按钮 */
    ChangeOrderOKAlertIKnownEvent               ,   /*   改单申请成功，我知道了*/
    AboutUserSetup                         ,   /* 点击使用设置   */
    AboutUserAboutUs              ,   /* 点击关于我们 */
    OrderPreview                          ,   /* 点击浏览橱窗       */
    OrderShare     ,   /* 点击分享橱窗*/
    StandGuide       ,   /* 点击规格说明*/
    /**
     * The counting goes on unchanged: EditProductSound is 30028 and Nul 30029.
     */
    EditProductSound       ,
    Nul       ,
    EditProductPreDel        ,
      EditProductPreBack        ,
      DelStandard        ,
      SlodUp        ,
      SlodDown        ,
      BankChoose        ,
      MineCopy        ,
      OrderDel        ,
    OrderSend        ,
    OrderInforSend        ,
    /**
     * GetSMSCode closes the enum at 30040 and leaves the counter at 30041, which a constant
     * appended here without an explicit code would take.
     */
    GetSMSCode  ;


    /**
     * Set once per constant during class initialization and never changed afterwards; getCode is
     * its only reader.
     */
    private int code;

    /**
     * Used by constants with an explicit code: it stores the value and moves the counter past it,
     * so 20001 leaves the counter at 20002 for the next bare constant. An explicit code at or
     * below an earlier one would let later constants repeat earlier codes.
     */
    private UmengEvenStatistics(int code) {
        this.code = code;
        EnumsUmengEvenStatistics._basecode = this.code + 1;
    }

    /**
     * Used by bare constants: takes the counter as the code, then adds one. Java runs these
     * constructors in declaration order while initializing the enum, which is why the numbering
     * follows the source order.
     */
    private UmengEvenStatistics() {
        this.code = EnumsUmengEvenStatistics._basecode;
        EnumsUmengEvenStatistics._basecode = EnumsUmengEvenStatistics._basecode + 1;
    }

    /**
     * Returns the code as a decimal string, for example "10030" for GoodsUpdateSuccessed.
     */
    public String getCode() {
        return String.valueOf(this.code);
    }

}
