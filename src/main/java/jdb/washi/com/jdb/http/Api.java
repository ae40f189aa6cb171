/*
 * Builds the requests for the shop backend: each static method fills a loopj RequestParams from
 * its arguments, turns any enum choice into the integer code the server expects, and hands a
 * relative index.php path with those params and the caller's handler to ApiHttpClient. Every
 * method returns void, so results reach the caller only through the handler it passes in. The
 * class holds no fields that change, so calls can be made in any order and from any caller. Many
 * calls carry the token argument as a field. The nested enums exist to be mapped to wire codes in
 * the methods here.
 */
package jdb.washi.com.jdb.http;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

public class Api {

    /**
     * Host root. Each path below is relative, begins with index.php, and carries its own m, c and
     * a query parts.
     */
    public static final String BASE_URL = "https://api.mallhost.example/";

    /**
     * Distinct int codes 0 through 20, one per name. A new code needs a number not already taken,
     * since two equal codes could not be told apart.
     */
    public static final int GOODS_DESC_LIKN = 0;
    public static final int ORDER_SUBMIT = 1;
    public static final int ADD_SHOP_CART = 2;
    public static final int REFERSH_DATA = 3;
    public static final int SELECT_BANK_OR_ADDRESS = 4;
    public static final int START_LOGIN = 5;
    public static final int LOGIN_OUT = 6;
    public static final int START_PHOTO = 7;
    public static final int START_CAMERA = 8;
    public static final int TAKE_PHOTO_CAMERA = 9;
    public static final int TAKE_PHOTO_PICK = 10;
    public static final int SELECT_MINE = 11;
    public static final int PAY_SUCCESS = 12;
    public static final int PAY_ERROR = 13;
    public static final int SHOP_CART_COUNT=14;
    public static final int GESTURE_COM = 15;
    public static final int RECORD_AUDIO = 16;//发送红包后录音
    public static final int TOKEN_TIMEOUT = 17;
    public static final int SYSTEM_PUSH = 18;
    public static final int APP_UPDATA = 19;//有新版本
    public static final int SELECT_SKU = 20;//选择规格

    /**
     * paying and payEgg map this to the field type: WEIXIN becomes 2 and ALI becomes 1, so the
     * wire codes run opposite to declaration order.
     */
    public enum PayType {
        WEIXIN, ALI
    }

    /**
     * editAddress switches on this value. ADD sends type 1 alone, EDIT sends type 2 plus
     * address_id.
     */
    public enum ADDRESS_TYPE {
        ADD, EDIT
    }

    /**
     * Picks, in submitOrder2, whether the order comes from cart rows (CART: cart_id, form 0) or
     * from one goods item (DESC: goods fields, form 1).
     */
    public enum OrderFram {
        CART, DESC
    }

    /**
     * The three sort enums share one mapping in getGoodsList: DOWN becomes 1, UP becomes 2, and
     * NONE or null becomes 0.
     */
    public enum SellSort {
        UP, DOWN, NONE
    }

    /**
     * Goes out as the price field, with the same codes as SellSort.
     */
    public enum PriceSort {
        UP, DOWN, NONE
    }

    /**
     * Goes out as the intg field, with the same codes as SellSort.
     */
    public enum IntgSort {
        UP, DOWN, NONE
    }

    /**
     * goodsConnection maps CONN to type 1 and CANCEL to type 0. Both go to the same addFavorites
     * action, so adding and removing a favorite differ only in that field.
     */
    public enum ConnectionType {
        CONN, CANCEL
    }

    /**
     * sendMsg turns these into type 1 to 4 in declaration order. The trailing comma after
     * WITH_DRAW is legal Java and adds no constant.
     */
    public enum MsgType {
        RESGITER, //注册
        FORGET,  //忘记密码
        RESET, //修改密码
        WITH_DRAW,//提现
    }

    /**
     * changePassword sends FORGET as type 2 and CHANGE as type 3, the same numbers sendMsg uses
     * for FORGET and RESET.
     */
    public enum ChangeType {
        FORGET, //忘记密码
        CHANGE //修改密码
    }

    /**
     * editBankCard maps ADD, EDIT and DELETE to type 1, 2 and 3.
     */
    public enum BANK_TYPE {
        ADD, EDIT, DELETE
    }

    /**
     * getMyOrder does not use ordinals. ALL is declared first but goes out as type 6, while
     * WAIT_PAY through RETURN go out as 1 to 5.
     */
    public enum OrderState {
        ALL, WAIT_PAY, WAIT_DELIVER, WAIT_RECEIV, WAIT_COMMENT, RETURN
    }

    /**
     * The only call in this class that goes through ApiHttpClient.get. It passes null params, so
     * the path's own query string is the whole request.
     */
    public static void getHome(AsyncHttpResponseHandler handler) {
        ApiHttpClient.get("index.php?m=shopapi&c=index&a=home", null, handler);
    }

    /**
     * Null params: the category list is asked for with the path alone, by post.
     */
    public static void getGoodsCate(AsyncHttpResponseHandler handler) {
        ApiHttpClient.post("index.php?m=shopapi&c=goods&a=goodscate", null, handler);
    }
    public static void getTradeCate(AsyncHttpResponseHandler handler) {
        ApiHttpClient.post("index.php?m=Shopapi&c=Trade&a=TradeCate", null, handler);
    }

    /**
     * 发送短信接口
     *
     * @param msgType 1为注册，2为忘记支付密码，3为重置支付密码，4为提现
     * @param phone   手机号
     * @param handler
     */
    public static void sendMsg(MsgType msgType, String phone, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The checks run in sequence, and a null msgType matches none of them. In that case the
        // request still goes out with phone but no type field.
        if (msgType == MsgType.RESGITER) {
            params.put("type", 1);
        } else if (msgType == MsgType.FORGET) {
            params.put("type", 2);
        } else if (msgType == MsgType.RESET) {
            params.put("type", 3);
        } else if (msgType == MsgType.WITH_DRAW) {
            params.put("type", 4);
        }
        params.put("phone", phone);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=sendSMSCode", params, handler);
    }

    public static void getProtocol(AsyncHttpResponseHandler handler) {
        // Passes an empty params object, where getHome and getGoodsCate pass null. Neither sends
        // any fields.
        RequestParams params = new RequestParams();
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=registerDeal", params, handler);
    }

    /**
     * 用户注册
     * @param phone       手机号
     * @param code        验证码
     * @param password    登录密码
     * @param repassword  确认密码
     * @param invite_code 邀请码（可以为空）
     * @param username    用户名
     * @param name        昵称
     * @param phone_code  手机国家码
     * @param handler
     */
    public static void register(String phone, String code, String password, String repassword,
                                String invite_code, String username, String name, String phone_code, AsyncHttpResponseHandler handler) {
        // Every field is put, including invite_code, which the javadoc allows to be empty. No
        // comparison of password with repassword is made here, so a mismatch is posted as given.
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        params.put("repassword", repassword);
        params.put("invite_code", invite_code);
        params.put("username", username);
        params.put("name", name);
        params.put("phone_code", phone_code);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=register", params, handler);
    }

    /**
     * 忘记支付密码接口
     *
     * @param changeType 2忘记，3修改支付密码
     * @param phone      手机号
     * @param code       验证码
     * @param password   登录密码
     * @param repassword 确认密码
     * @param handler
     */
    public static void changePassword(ChangeType changeType, String phone, String
            code, String password, String repassword, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // A null changeType leaves out the type field. Both cases post to the same forgetPassword
        // action with the same four fields.
        if (changeType == ChangeType.FORGET) {
            params.put("type", 2);
        } else if (changeType == ChangeType.CHANGE) {
            params.put("type", 3);
        }
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        params.put("repassword", repassword);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=forgetPassword", params, handler);
    }

    public static void getGoodsDesc(String goods_id, String token, AsyncHttpResponseHandler
            handler) {
        RequestParams params = new RequestParams();

        // The token goes with the goods id on every detail call, whatever value the caller holds.
        params.put("goods_id", goods_id);
        params.put("token", token);
        ApiHttpClient.post("index.php?m=shopapi&c=goods&a=goodsdet", params, handler);
    }


    /**
     * 用户登录
     *
     * @param username
     * @param password
     * @param handler
     */
    public static void loginForPwd(String username, String password, AsyncHttpResponseHandler
            handler) {
        RequestParams params = new RequestParams();
        // Only the two credentials are sent, under the keys username and password, with no token.
        params.put("username", username);
        params.put("password", password);

        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=login", params, handler);
    }

    /**
     * 获取评论数据
     *
     * @param goods_id 商品ID
     * @param page     页数
     * @param handler
     */
    public static void getCommentList(String goods_id, int page, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Gets one page per call. To fetch further comments, call again with a larger page.
        params.put("goods_id", goods_id);
        params.put("page", page);
        ApiHttpClient.post("index.php?m=shopapi&c=goods&a=goodscmt", params, handler);
    }


    public static void submitOrder(String token, String goods_id, String guige, String
            shuxing, String shuxingattach, String shuxingattach_id, int num, AsyncHttpResponseHandler handler) {
        // Sends the same seven fields as addShopCart but to the ordernow action. Buying at once
        // and adding to the cart differ only in the path, so keep the two field lists in step.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("goods_id", goods_id);
        params.put("guige", guige);
        params.put("shuxing", shuxing);
        params.put("num", num);
        params.put("shuxingattach",shuxingattach);
        params.put("shuxingattach_id",shuxingattach_id);
        ApiHttpClient.post("index.php?m=shopapi&c=cart&a=ordernow", params, handler);
    }

    /**
     * 加入购物车
     *
     * @param goods_id 商品ID
     * @param guige    规格ID
     * @param shuxing  属性ID
     * @param num      数量
     * @param handler
     */
    public static void addShopCart(String token, String goods_id, String guige, String
            shuxing, String shuxingattach, String shuxingattach_id, int num, AsyncHttpResponseHandler handler) {
        // The fields and their order match submitOrder exactly; only the cartadd action differs.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("goods_id", goods_id);
        params.put("guige", guige);
        params.put("shuxing", shuxing);
        params.put("num", num);
        params.put("shuxingattach",shuxingattach);
        params.put("shuxingattach_id",shuxingattach_id);
        ApiHttpClient.post("index.php?m=shopapi&c=cart&a=cartadd", params, handler);
    }


    public static void getCartList(String token, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        ApiHttpClient.post("index.php?m=shopapi&c=cart&a=cartlist", params, handler);
    }

    /**
     * 更改购物车商品数量
     *
     * @param cart_id 购物车ID
     * @param num     商品数量
     * @param handler
     */
    public static void changeCartNum(String token, String cart_id, int num,
                                     AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // num is sent unchecked, so zero or negative counts reach the server as given.
        params.put("cart_id", cart_id);
        params.put("num", num);
        ApiHttpClient.post("index.php?m=shopapi&c=cart&a=cartnum", params, handler);
    }

    /**
     * 删除购物车
     *
     * @param cart_id 购物车ID
     * @param handler
     */
    public static void deleteCart(String token, String cart_id, AsyncHttpResponseHandler
            handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("cart_id", cart_id);
        // Deletion is a cartedit call with option set to del. No other option value is sent from
        // this class.
        params.put("option", "del");
        ApiHttpClient.post("index.php?m=shopapi&c=cart&a=cartedit", params, handler);
    }

    public static void cartOrderNow(String token, String cart_id, AsyncHttpResponseHandler
            handler) {
        // Sends only the token and cart_id to the cart order action. No quantities or spec ids are
        // sent here, unlike submitOrder.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("cart_id", cart_id);
        ApiHttpClient.post("index.php?m=shopapi&c=cart&a=order", params, handler);
    }


    public static void getMyAddressList(String token, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=userAddress", params, handler);
    }

    /**
     * @param token      用户标识
     * @param a_id       地址ID，编辑时传
     * @param is_default 是否为默认地址，不默认0，默认1
     * @param name       收件人
     * @param mobile     电话
     * @param province   省
     * @param city       市
     * @param area       区县
     * @param address    详细地址
     * @param handler
     */
    public static void editAddress(ADDRESS_TYPE address_type, String token, String a_id, String name, String mobile, int is_default, String province, String city, String area, String address, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // A null address_type throws NullPointerException in this switch, before anything is
        // posted. For ADD, a_id is never put, so it may be null.
        switch (address_type) {
            case ADD:
                params.put("type", 1);
                break;
            case EDIT:
                params.put("type", 2);
                params.put("address_id", a_id);
                break;
        }
        // The fields below are put for both ADD and EDIT, so an edit must resend the full address,
        // not just the changed parts.
        params.put("token", token);
        params.put("is_default", is_default);
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("province", province);
        params.put("city", city);
        params.put("area", area);
        params.put("address", address);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=editAddress", params, handler);
    }


    public static void deleteAddress(String token, String address_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("address_id", address_id);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=delAddress", params, handler);
    }

    /**
     * The a_id argument goes out under the key address_id, the same key that deleteAddress and
     * editAddress use.
     */
    public static void setDefAddress(String token, String a_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("address_id", a_id);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=defaultAddress", params, handler);
    }

    /**
     * 微信支付宝支付接口
     *
     * @param token
     * @param order_id
     * @param otype    1充鸡蛋，2宝机现金转鸡蛋
     * @param mPayType
     * @param handler
     */
    public static void paying(String token, String order_id, String otype, PayType mPayType,
                              TextHttpResponseHandler handler) {
        // Takes a TextHttpResponseHandler rather than the general handler, so the reply reaches
        // the caller as a String. otype is passed through as given.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("order_id", order_id);
        params.put("otype", otype);
        // WEIXIN is type 2 and ALI is type 1. A null mPayType sends no type field.
        if (mPayType == PayType.WEIXIN) {
            params.put("type", 2);
        } else if (mPayType == PayType.ALI) {
            params.put("type", 1);
        }
        ApiHttpClient.post("index.php?m=shopapi&c=cart&a=paying", params, handler);
    }

    /**
     * 购买鸡蛋支付
     *
     * @param total      充值的鸡蛋数量
     * @param trade_type 鸡蛋交易的回收规则，直接接收sku接口返回值就可以了
     */
    public static void payEgg(String token, int total, String trade_type, PayType mPayType,
                              TextHttpResponseHandler handler) {
        // Uses the same pay-type mapping as paying, but posts to the Trade recharge action with
        // total and trade_type instead of an order id. Example: total 100 with ALI posts
        // total=100, type=1, plus token and trade_type.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("total", total);
        params.put("trade_type", trade_type);
        if (mPayType == PayType.WEIXIN) {
            params.put("type", 2);
        } else if (mPayType == PayType.ALI) {
            params.put("type", 1);
        }
        ApiHttpClient.post("index.php?m=Shopapi&c=Trade&a=recharge", params, handler);
    }

    /**
     * 订单付款前结算
     *
     * @param token
     * @param total_money 订单总金额
     * @param tdintegral  推荐奖励
     * @param csintegral  业绩奖励
     * @param tdcash      返回推荐奖励折合金额
     * @param cscash      返回业绩奖励折合金额
     * @param handler
     */
    public static void countMoney(String token, String total_money, String tdintegral,
                                  String csintegral, String tdcash, String cscash, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Every amount travels as a String, exactly as the caller formatted it. No arithmetic is
        // done here, so any totals come from the server's reply.
        params.put("token", token);
        params.put("total_money", total_money);
        params.put("tdintegral", tdintegral);
        params.put("csintegral", csintegral);
        params.put("tdcash", tdcash);
        params.put("cscash", cscash);
        ApiHttpClient.post("index.php?m=shopapi&c=cart&a=countmoney", params, handler);
    }

    public static void submitOrder2(OrderFram orderFram, String token, String total_money, String
            money, String tdintegral, String tdcash, String address_id, int is_receipt, String
            receipt_name, String remark, int order_type, String cart_id, String goods_id, String
                                            goods_num, String guige, String shuxing, String pay_password,String shuxingattach,String shuxingattach_id,
                                    AsyncHttpResponseHandler handler) {
        // Shared fields are put first. The orderFram branch below then adds the fields tied to the
        // order's source.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("total_money", total_money);
        params.put("money", money);
        params.put("tdintegral", tdintegral);
        params.put("tdcash", tdcash);
        params.put("address_id", address_id);
        params.put("is_receipt", is_receipt);
        params.put("receipt_name", receipt_name);
        params.put("order_type", order_type);
        // shipping_id is always 1. No argument can change it.
        params.put("shipping_id", 1);
        params.put("remark", remark);
        params.put("pay_password", pay_password);
        // The attach fields sit in the shared part, so they go out even for cart orders.
        params.put("shuxingattach",shuxingattach);
        params.put("shuxingattach_id",shuxingattach_id);
        // CART example: cart_id and form=0 are added, and the goods_id, goods_num, guige and
        // shuxing arguments are dropped. DESC does the opposite with form=1. A null orderFram adds
        // neither set and no form field.
        if (orderFram == OrderFram.CART) {
            params.put("cart_id", cart_id);
            params.put("form", 0);
        } else if (orderFram == OrderFram.DESC) {
            params.put("goods_id", goods_id);
            params.put("goods_num", goods_num);
            params.put("guige", guige);
            params.put("shuxing", shuxing);
            params.put("form", 1);
        }
        ApiHttpClient.post("index.php?m=shopapi&c=cart&a=ordersubmit", params, handler);
    }


    public static void getGoodsList(String cate_id, int page, String city, String brand, String
            integral, SellSort sellSort, PriceSort priceSort, IntgSort intgSort, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The filter strings cate_id, city, brand and integral are put as given. The three sort
        // enums become the sell, price and intg codes below.
        params.put("cate_id", cate_id);
        params.put("page", page);
        params.put("city", city);
        params.put("brand", brand);
        params.put("integral", integral);
        // Example: sellSort UP, priceSort NONE and intgSort DOWN give sell=2, price=0 and intg=1.
        // Each else branch also catches null, so a missing sort still sends 0.
        if (sellSort == SellSort.DOWN) {
            params.put("sell", 1);
        } else if (sellSort == SellSort.UP) {
            params.put("sell", 2);
        } else {
            params.put("sell", 0);
        }
        if (priceSort == PriceSort.DOWN) {
            params.put("price", 1);
        } else if (priceSort == PriceSort.UP) {
            params.put("price", 2);
        } else {
            params.put("price", 0);
        }
        if (intgSort == IntgSort.DOWN) {
            params.put("intg", 1);
        } else if (intgSort == IntgSort.UP) {
            params.put("intg", 2);
        } else {
            params.put("intg", 0);
        }
        ApiHttpClient.post("index.php?m=shopapi&c=goods&a=goodslists", params, handler);
    }

    public static void getUserInfo(String token, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=UserInfo", params, handler);
    }

    public static void getMyConnetion(String token, int page, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Gets one page of the favorites list per call. The action name is favorites, not the
        // method's name.
        params.put("token", token);
        params.put("page", page);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=favorites", params, handler);
    }

    /**
     * 加入收藏
     *
     * @param goods_id 商品ID
     * @param token    用户标识
     * @param handler
     */
    public static void goodsConnection(ConnectionType connectionType, String goods_id, String token, final AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("goods_id", goods_id);
        // A null connectionType leaves type out, so the request carries neither add (1) nor cancel
        // (0).
        if (connectionType == ConnectionType.CONN) {
            params.put("type", 1);
        } else if (connectionType == ConnectionType.CANCEL) {
            params.put("type", 0);
        }
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=addFavorites", params, handler);
    }

    public static void getLooked(String token, int page, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Gets one page of the myTrack list per call, the same paging pattern as getMyConnetion.
        params.put("token", token);
        params.put("page", page);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=myTrack", params, handler);
    }

    public static void getMyComment(String token, int page, final AsyncHttpResponseHandler
            handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("page", page);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=myratings", params, handler);
    }

    /**
     * 版权 ，协议
     *
     * @param handler
     */
    public static void getShopProtocol(AsyncHttpResponseHandler handler) {
        // Like getAbout, this posts with null params, so only the path is sent.
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=shopProtocol", null, handler);
    }

    public static void getAbout(AsyncHttpResponseHandler handler) {
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=aboutUs", null, handler);
    }

    /**
     * 编辑用户信息
     *
     * @param token
     * @param username
     * @param nickname
     * @param gender    1男，0女
     * @param birthday
     * @param email
     * @param signature 签名
     * @param handler
     */
    public static void editInfo(String token, String username, String nickname, int gender, String
            birthday, String email, String signature, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Two keys differ from the argument names: birthday goes out as birth and signature as
        // profile. Renaming either side must keep these key strings.
        params.put("token", token);
        params.put("username", username);
        params.put("nickname", nickname);
        // gender is 1 or 0 per the javadoc. Any other int passes through unchecked.
        params.put("gender", gender);
        params.put("birth", birthday);
        params.put("email", email);
        params.put("profile", signature);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=editinfo", params, handler);
    }

    public static void uploadImage(String token, File image, AsyncHttpResponseHandler handler)
            throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // Putting the File can throw FileNotFoundException. It is declared, not caught, so on that
        // failure post is never reached and the handler gets no callback.
        params.put("image", image);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=uploadImg", params, handler);
    }

    public static void getMyOrder(OrderState orderState, String token, int page, String num,
                                  AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // A null orderState throws NullPointerException here. Example: WAIT_RECEIV sends type=3,
        // and ALL sends type=6.
        switch (orderState) {
            case WAIT_PAY:
                params.put("type", 1);
                break;
            case WAIT_DELIVER:
                params.put("type", 2);
                break;
            case WAIT_RECEIV:
                params.put("type", 3);
                break;
            case WAIT_COMMENT:
                params.put("type", 4);
                break;
            case RETURN:
                params.put("type", 5);
                break;
            case ALL:
                params.put("type", 6);
                break;
        }
        params.put("token", token);
        params.put("page", page);
        // num is a String here while page is an int. Both are put as given.
        params.put("num", num);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=myorders", params, handler);
    }


    public static void orderState(String token, String order_id, int state, String remark,
                                  AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("order_id", order_id);
        // state is an int code passed through unchanged, and remark is sent with every state.
        // Nothing here limits which values go out.
        params.put("state", state);
        params.put("remark", remark);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=orderstatus", params, handler);
    }

    public static void submitComment(String token, String order_id, int ratings, String content,
                                     AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("order_id", order_id);
        // ratings is sent as given, with no range check before posting.
        params.put("ratings", ratings);
        params.put("content", content);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=addcom", params, handler);
    }

    public static void getMyOrderInfo(String token, String id, AsyncHttpResponseHandler
            handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // The order id goes under the bare key id, not order_id as in orderState and
        // submitComment.
        params.put("id", id);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=myOrdersInfo", params, handler);
    }

    /**
     * 宝机明细接口
     *
     * @param token
     */
    public static void getJD(String token, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // getJD, getJDRecords, getCash and getCashRecords share two actions and differ only in
        // type: 1 for the JD pair, 2 for the cash pair.
        params.put("type", 1);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=duobao", params, handler);
    }

    /**
     * 宝机明细列表接口
     *
     * @param token
     * @param page
     * @param handler
     */
    public static void getJDRecords(String token, int page, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("page", page);
        // Uses the same type 1 as getJD, but on the duobaoHistory action with a page number.
        params.put("type", 1);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=duobaoHistory", params, handler);
    }

    /**
     * 宝币
     *
     * @param token
     * @param handler
     */
    public static void getCash(String token, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // type 2 picks the cash variant on the same duobao action that getJD calls with type 1.
        params.put("type", 2);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=duobao", params, handler);
    }

    /**
     * 宝币明细
     *
     * @param token
     * @param page
     * @param handler
     */
    public static void getCashRecords(String token, int page, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("page", page);
        // type 2 with paging on duobaoHistory is the cash counterpart of getJDRecords.
        params.put("type", 2);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=duobaoHistory", params, handler);
    }

    /**
     * 出售鸡蛋
     *
     * @param token
     * @param egg_num      总数量
     * @param pay_password 支付密码
     * @param handler
     */
    public static void sellEggs(String token, String egg_num, String pay_password,
                                AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // egg_num is a String, so a decimal count passes through as typed. pay_password travels in
        // the same request.
        params.put("egg_num", egg_num);
        params.put("pay_password", pay_password);
        ApiHttpClient.post("index.php?m=Shopapi&c=Trade&a=sell_eggs", params, handler);
    }

    /**
     * 银行卡列表
     *
     * @param token
     * @param handler
     */
    public static void getBankList(String token, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=mycards", params, handler);
    }

    /**
     * 编辑银行卡
     *
     * @param token        用户标识
     * @param bank_type    1新增银行卡。2编辑银行卡。3删除银行卡
     * @param c_id         银行卡的ID，编辑时使用
     * @param idcard       身份证号码
     * @param cardholder   收款人姓名
     * @param card_no      银行卡号
     * @param mobile       手机号
     * @param bankname     银行名称
     * @param subbranch    支行名称
     * @param is_default   是否为默认银行卡
     * @param handler
     */
    public static void editBankCard(String token, BANK_TYPE bank_type, String c_id, String
            idcard, String cardholder, String card_no, String mobile, String bankname, String
                                            subbranch, int is_default, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // A null bank_type sends no type. Every card field is put for all three types, so DELETE
        // still sends idcard, card_no and the rest as passed.
        if (bank_type == BANK_TYPE.ADD) {
            params.put("type", 1);
        } else if (bank_type == BANK_TYPE.EDIT) {
            params.put("type", 2);
        } else if (bank_type == BANK_TYPE.DELETE) {
            params.put("type", 3);
        }
        params.put("c_id", c_id);
        params.put("idcard", idcard);
        params.put("cardholder", cardholder);
        params.put("card_no", card_no);
        params.put("mobile", mobile);
        params.put("bankname", bankname);
        params.put("subbranch", subbranch);
        params.put("is_default", is_default);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=editcards", params, handler);
    }


    public static void getVersion(String version, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // platform is always 1. Only the version string varies between calls.
        params.put("platform", 1);
        params.put("version", version);
        ApiHttpClient.post("index.php?m=shopapi&c=System&a=checkVersion", params, handler);
    }

    /**
     * 获取鸡蛋交易首页轮播，和平台公告
     *
     * @param trade_type 1购买鸡蛋，２提现鸡蛋
     * @param handler
     */
    public static void getDradingHome(String trade_type, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // trade_type is a String, 1 or 2 per the javadoc, sent unchanged.
        params.put("trade_type", trade_type);
        ApiHttpClient.post("index.php?m=Shopapi&c=Trade&a=egg_sku", params, handler);
    }

    /**
     * 积分与宝币兑换比例
     *
     * @param handler
     */
    public static void jifenScale(AsyncHttpResponseHandler handler) {
        // Uses the two-argument ApiHttpClient.post with no params at all, as cashrule and
        // orderrule do.
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=jifenScale", handler);
    }

    /**
     * 提现宝币转到锁仓鸡蛋比例
     *
     * @param handler
     */
    public static void cashrule(AsyncHttpResponseHandler handler) {
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=cashrule", handler);
    }

    /**
     * 锁仓鸡蛋抵扣百分比的规则
     *
     * @param handler
     */
    public static void orderrule(AsyncHttpResponseHandler handler) {
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=orderrule", handler);
    }

    /**
     * 提现接口
     *
     * @param token        标示符
     * @param bankid       银行卡ID
     * @param amount       提现金额
     * @param pay_password 支付密码
     * @param smscode      验证码
     */
    public static void withdraw(String token, String bankid, String amount, String pay_password,
                                String smscode, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // amount is a String, so the caller's formatting reaches the server as is. The bank id,
        // password and SMS code are all sent in this one request.
        params.put("token", token);
        params.put("bankid", bankid);
        params.put("amount", amount);
        params.put("pay_password", pay_password);
        params.put("smscode", smscode);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=withdraw", params, handler);
    }

    /**
     * 发红包
     * eggs	Y	float	红包数量
     *num	Y	int	红包个数
     *accepter	Y	int	接收者，1为好友，2为手机
     *remark	Y	String	红包说明
     */
    public static void sendRedPacket(String token, float eggs, int num, int accepter, String
            remark, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // eggs is a float and num is the packet count. No split of eggs across packets is computed
        // here; the total and the count go out as given.
        params.put("eggs", eggs);
        params.put("num", num);
        params.put("accepter", accepter);
        params.put("remark", remark);
        ApiHttpClient.post("index.php?m=Shopapi&c=Trade&a=sendRedPacket", params, handler);
    }

    /**
     * 获取红包列表
     * token	Y	String	-
     * - page	Y	String	-
     */
    public static void getRedList(String token, int page, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("page", page);
        ApiHttpClient.post("index.php?m=Shopapi&c=Trade&a=redList", params, handler);
    }

    /**
     * 获取分成比例
     * token	Y	String
     */
    public static void ratio(String token, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // Named ratio, but posts to the draw action with only the token.
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=draw", params, handler);
    }

    /**
     * 检查红包合法性
     * token	Y	String	-
     * - red_id	Y	String	-
     */
    public static void checkRedAccess(String token, String red_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("red_id", red_id);
        // Only checks the red packet. Claiming it is the separate getRedPacket request, which
        // sends the same two fields to a different action.
        ApiHttpClient.post("index.php?m=Shopapi&c=Trade&a=checkRedAccess", params, handler);
    }

    /**
     * 领取红包
     * red_id	Y	String
     */
    public static void getRedPacket(String token, String red_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("red_id", red_id);
        // Same fields as checkRedAccess. Calling this does not run the check, and the check does
        // not claim the packet.
        ApiHttpClient.post("index.php?m=Shopapi&c=Trade&a=getRedPacket", params, handler);
    }

    public static void hotSearch(String token, int page, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // Paging works like the other list calls: one page per call, with the token sent along.
        params.put("page", page);
        ApiHttpClient.post("index.php?m=shopapi&c=goods&a=hotSearch", params, handler);
    }

    /**
     * token	Y	String	-
     */
    public static void delUserSearch(String token, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        ApiHttpClient.post("index.php?m=shopapi&c=goods&a=delUserSearch", params, handler);
    }

    /**
     * token	Y	String	-
     * - keywords	Y	String	搜索的关键字
     */
    public static void searchGoodslists(String token, String keywords, int page, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // keywords is put as given. An empty string is not filtered out here.
        params.put("keywords", keywords);
        params.put("page", page);
        ApiHttpClient.post("index.php?m=shopapi&c=goods&a=search", params, handler);
    }

    /**
     * token	Y	String	标示符
     * - red_id	Y	String	红包ID
     */
    public static void redHistory(String token, String red_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("red_id", red_id);
        // Sends the red packet id with the token to the redHistory action.
        ApiHttpClient.post("index.php?m=Shopapi&c=Trade&a=redHistory", params, handler);
    }

    /**
     * token	Y	String	-
     */
    public static void qrcode(String token, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=qrcode", params, handler);
    }

    public static void feedBack(String token, String content, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // Feedback text goes to the message action under the key content.
        params.put("content", content);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=message", params, handler);
    }

    /**
     * 消息列表
     * token	Y	String	标示符
     */
    public static void mailCenter(String token, int page, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // Gets one page of the mail list per call. A single message's detail comes from
        // messageDaitl.
        params.put("page", page);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=mailCenter", params, handler);
    }

    /**
     * token	Y	String	标示符
     * mail_id	Y	string	消息ID
     */
    public static void messageDaitl(String token, String mail_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // mail_id is sent to the mailUrl action.
        params.put("mail_id", mail_id);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=mailUrl", params, handler);
    }

    /**
     * token	Y	string	标识符
     * - red_id	Y	string	红包ID
     * - remark	N	string	留言
     * - path	N	string	语音文件路径
     * - second	N	int	语音时长
     */
    public static void sendMessge(String token, String red_id, String remark, String path,
                                  int second, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("red_id", red_id);
        // Optional parts are added only when present: remark if non-empty, and the voice file and
        // second only if path is non-empty. Example: empty remark with a path gives token, red_id,
        // voice and second.
        if (!TextUtils.isEmpty(remark)) {
            params.put("remark", remark);
        }
        // If the file is missing, put throws before second is added, so neither voice nor second
        // is sent. The exception is only printed, and the post below still goes out with the text
        // fields.
        try {
            if (!TextUtils.isEmpty(path)) {
                params.put("voice", new File(path));
                // second is tied to the voice file, so a duration given with an empty path is
                // dropped.
                params.put("second", second);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ApiHttpClient.post("index.php?m=Shopapi&c=Trade&a=publishRedMsg", params, handler);
    }

    /**
     * 宝机/宝币实名认证
     */
    public static void identify(String token, String name, String idcard, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Sends the name and ID card number with the token to the identify action.
        params.put("token", token);
        params.put("name", name);
        params.put("idcard", idcard);
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=identify", params, handler);
    }

    public static void countryCode(AsyncHttpResponseHandler handler) {
        // Null params, the same pattern as getAbout, sent by post.
        ApiHttpClient.post("index.php?m=Shopapi&c=User&a=countryCode", null, handler);
    }

}
