/*
 * Adds a new shipping address, or edits an existing one and can also delete it. The launch extra
 * under TYPE picks the mode. In edit mode the address to show comes from the static mAddress,
 * which the caller must set before starting the screen. Province, city and district are kept in
 * fields filled either from mAddress or from the city picker. The Save title button sends them
 * through Api.editAddress with the typed name, phone, detail and default flag. Each successful
 * save or delete posts a refresh event on EventBus and closes the screen.
 */
package jdb.washi.com.jdb.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.AddressListEntity;
import jdb.washi.com.jdb.entity.BaseEntity;
import jdb.washi.com.jdb.http.Api;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加/编辑收货地址
 */
public class EditAddressActivity extends BaseActivity {
    /**
     * Shared static holder for the address being edited. It is read in initView and by both the
     * save and the delete requests, so it must be non-null whenever type is EDIT_ADDRESS.
     */
    public static AddressListEntity.Address mAddress;
    /**
     * 地址类型key
     */
    public static final String TYPE = "TYPE";
    /**
     * Province, city and district sent on save. In add mode they stay null until the picker
     * reports a choice.
     */
    private String province;
    private String city;
    private String district;
    private String title;
    private String address;
    /**
     * 选择地址控件
     */
    private CityPicker cityPicker;

    /**
     * Mode read from the TYPE extra. getInt returns 0 when the extra is missing, which equals
     * EDIT_ADDRESS.
     */
    private int type = 0;
    /**
     * 编辑类型的TYPE
     */
    public static final int EDIT_ADDRESS = 0;
    /**
     * 添加类型的TYPE
     */
    public static final int ADD_ADDRESS = 1;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.et_address_deatil)
    EditText et_address_deatil;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.sv_isdef)
    SwitchView sv_isdef;
    @ViewInject(R.id.bt_publish)
    Button bt_publish;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_edit_address;
    }

    @OnClick({R.id.rl, R.id.bt_publish})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.rl:
                // Tapping the address row first closes the soft keyboard so it does not cover the
                // picker shown next.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                initPicker();
                break;
            // This button is only visible in edit mode, and it removes the address mAddress.id
            // from the server.
            case R.id.bt_publish:
                showProgressDialog();
                Api.deleteAddress(APP.getToken(), mAddress.id, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (b.isOk()) {
                            showToast("删除成功");
                            // The refresh event is still posted after finish, because finish only
                            // schedules the screen to close.
                            finish();
                            EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
                        } else {
                            showToast("删除失败");
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // initView reads the title chosen here, so this must run first. Any TYPE value other than
        // the two constants leaves title null.
        type = extras.getInt(TYPE);
        if (type == EDIT_ADDRESS) {
            title = "编辑收货地址";
        } else if (type == ADD_ADDRESS) {
            title = "添加收货地址";
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle(title);
        setRightTitle("保存", new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                // The checks run in screen order and stop at the first empty field, showing that
                // field's hint as the message.
                AbAppUtils.hideSoftInput(mContext);
                String address = tv_address.getText().toString().trim();
                String name = et_name.getText().toString().trim();
                String addressDeatil = et_address_deatil.getText().toString().trim();
                String phone = et_phone.getText().toString().trim();
                // Only the picker or the edit prefill ever sets the address text. Passing this
                // check therefore also means province, city and district are filled before
                // sending.
                if (TextUtils.isEmpty(address)) {
                    showToast(tv_address.getHint().toString().trim());
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    showToast(et_name.getHint().toString().trim());
                    return;
                }
                if (TextUtils.isEmpty(addressDeatil)) {
                    showToast(et_address_deatil.getHint().toString().trim());
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    showToast(et_phone.getHint().toString().trim());
                    return;
                }
                String id = null;
                Api.ADDRESS_TYPE addressType = null;
                // Edit sends the existing id with the EDIT request type. Add leaves id null and
                // uses the ADD request type.
                if (type == EDIT_ADDRESS) {
                    addressType = Api.ADDRESS_TYPE.EDIT;
                    id = mAddress.id;
                } else if (type == ADD_ADDRESS) {
                    addressType = Api.ADDRESS_TYPE.ADD;
                }
                showProgressDialog();
                // The default switch is sent as 1 when on and 0 when off.
                Api.editAddress(addressType, APP.getToken(), id, name, phone, sv_isdef.isOpened() ? 1 : 0, province, city, district, addressDeatil, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        BaseEntity b = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (b.isOk()) {
                            showToast("添加成功");
                            EventBus.getDefault().post(new EventCenter(Api.REFERSH_DATA));
                            finish();
                        } else {
                            showToast("添加失败!" + b.msg);
                        }
                    }
                });
            }
        });
        /**
         * 进入编辑状态将内容呈现出来
         */
        if (type == EDIT_ADDRESS) {
            // Prefills the form and the three location fields from mAddress, so saving without
            // reopening the picker keeps the stored location.
            tv_address.setText(mAddress.province + " " + mAddress.city + " " + mAddress.area);
            et_address_deatil.setText(mAddress.address);
            et_phone.setText(mAddress.mobile);
            et_name.setText(mAddress.name);
            // is_default is parsed as an integer. "0" turns the switch off and any other number,
            // such as "1", turns it on. Text that is not a number throws NumberFormatException.
            sv_isdef.setOpened(Integer.parseInt(mAddress.is_default) == 0 ? false : true);
            province = mAddress.province;
            city = mAddress.city;
            district = mAddress.area;
            bt_publish.setVisibility(View.VISIBLE);
        } else if (type == ADD_ADDRESS) {
            bt_publish.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * 初始化地址控件
     */
    private void initPicker() {
        // The picker is built once and reused, so later taps only show the existing instance.
        if (cityPicker == null) {
            cityPicker = new CityPicker.Builder(mContext)
                    .textSize(20)
                    .title("地址选择")
                    .backgroundPop(0xa0000000)
                    .titleBackgroundColor("#EEEEEE")
                    .backgroundPop(0xa0000000)
                    .confirTextColor("#B3000000")
                    .cancelTextColor("#B3000000")
                    .province("江苏省")
                    .city("常州市")
                    .district("天宁区")
                    .textColor(Color.parseColor("#B3000000"))
                    .provinceCyclic(true)
                    .cityCyclic(false)
                    .districtCyclic(false)
                    .visibleItemsCount(7)
                    .itemPadding(10)
                    .onlyShowProvinceAndCity(false)
                    .build();
            cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
                @Override
                public void onSelected(String... citySelected) {
                    // The listener expects at least four values, with province, city and district
                    // at indexes 0 to 2. The shown text joins them with spaces: a province, city
                    // and district of A, B and C become "A B C".
                    province = citySelected[0];
                    city = citySelected[1];
                    district = citySelected[2];
                    String street = citySelected[3];
                    address = province + " " + city + " " + district;
                    tv_address.setText(address);
                }
            });
        }
        cityPicker.show();
    }
}
