/*
 * Binds a phone number to the device in two server steps. Tapping send posts the number for an SMS
 * code and starts a one-minute countdown on the send button. Tapping login, or the keyboard action
 * on the code field, runs local checks in clickLogin and then validCode. Only a 200 reply from
 * validCode leads to bindPhone, which saves the number through UserMsgUtils and closes the screen.
 * The tourist link skips binding and opens MainActivity instead. Each request tags itself with
 * this activity and shows the loading dialog until its reply arrives.
 */
package com.dorreren.creat.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.chome.sdk.okhttpconfig.util.GsonUtil;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.BasePostBean;
import com.dorreren.creat.home.bean.BaseResultBean;
import com.dorreren.creat.home.bean.QueryTotalPowerBean;
import com.dorreren.creat.home.bean.SendSmsBean;
import com.dorreren.creat.home.bean.validCodeBean;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.OkHttpUtils;
import com.dorreren.creat.home.utils.SystemUtils;
import com.dorreren.creat.home.utils.ToastUtils;
import com.dorreren.creat.home.utils.UserMsgUtils;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText etAccount, etSms;

    private Button btnLogin, btnSendSms;

    private TextView tvTourist;
    /**
     * Created only when the send button is tapped, so it is null before that. onDestroy checks for
     * null, while sendSms's failure path relies on timeCount having run just before it.
     */
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        etAccount = findViewById(R.id.et_account);
        tvTourist = findViewById(R.id.tv_tourist);
        etSms = findViewById(R.id.et_input_sms);
        btnLogin = this.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        tvTourist.setOnClickListener(this);
        btnSendSms = findViewById(R.id.send_sms);
        btnSendSms.setOnClickListener(this);
        // Permissions are requested as soon as the screen opens; the login button checks them
        // again before acting.
        checkPermissions(Constant.needPermissions);
        // Only IME_ACTION_UNSPECIFIED starts a login from the keyboard. Returning false leaves the
        // event to the default handling as well.
        etSms.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                    clickLogin();
                    break;
            }
            return false;
        });
        findViewById(R.id.activity_back_btn).setOnClickListener((v) -> {
            finish();
        });
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_login) {
            // Login runs once the permissions are granted. Otherwise they are requested again.
            if (!lacksPermissions(this, Constant.needPermissions)) {
                clickLogin();
            } else {//申请权限
                checkPermissions(Constant.needPermissions);
            }

        } else if (vId == R.id.tv_tourist) {
            //游客登录
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes this screen from the back stack, so pressing back in MainActivity
            // does not return here.
            finish();
        } else if (vId == R.id.send_sms) {
            // The send button is locked as soon as it is tapped; a failed request frees it again.
            timeCount();
            sendSms(etAccount.getText().toString().trim());
        }
    }

    private void timeCount() {
        // Counts down 60000 ms in 1000 ms ticks. Each tick shows whole seconds by integer
        // division; for example, 42700 ms left shows 42 followed by the btn_second text.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabled on every tick so the button cannot start a second request while the
                // count runs.
                btnSendSms.setEnabled(false);
                btnSendSms.setText(millisUntilFinished / 1000 + getString(R.string.btn_second));
            }

            @Override
            public void onFinish() {
                // Also called directly from sendSms's failure handler, which re-enables the button
                // with the resend text without waiting out the minute.
                btnSendSms.setEnabled(true);
                btnSendSms.setText(getString(R.string.btn_resend));
            }
        }.start();
    }

    /**
     * 登录
     */
    public void clickLogin() {
        // Checks run in order: empty account, then empty code, then no network. The first failure
        // shows its own toast, and only when all three pass is the code sent to the server for
        // checking.
        if (TextUtils.isEmpty(etAccount.getText().toString().trim())) {
            ToastUtils.showToast(getString(R.string.account_no));
        } else if (TextUtils.isEmpty(etSms.getText().toString().trim())) {
            ToastUtils.showToast(getString(R.string.sms_no));
        } else {
            if (SystemUtils.isNetworkConnected(this)) {
                validCode();
            } else {
                ToastUtils.showToast(getString(R.string.net_error1));
            }
        }
    }


    //发送短信验证码
    private void sendSms(String phone) {
        showLoadingDialog();
        // The body is a SendSmsBean holding the phone in its data part plus the uuid from
        // UserMsgUtils, serialised with GsonUtil and posted as JSON.
        String url = Constant.API_BASE + Constant.send_code;
        Logger.d("wiww-params-url", url);
        SendSmsBean bean = new SendSmsBean();
        SendSmsBean.DataDTO data = new SendSmsBean.DataDTO();
        data.setPhoneNumber(phone);
        bean.setData(data);
        bean.setUuid(UserMsgUtils.getUuId(this));
        Logger.d("wiww-params", JSON.toJSONString(bean, false));
        showLoadingDialog();
        OkHttpUtils.getInstancePost().url(url).jsonParams(GsonUtil.toJson(bean, false)).tag(this).enqueue(new GsonResponseHandler<QueryTotalPowerBean>() {
            @Override
            public void onSuccess(int statusCode, QueryTotalPowerBean response) {
                Logger.d("wiww", JSON.toJSONString(response, false));
                dismissLoadingDialog();
                // A null reply shows data_load_fail, a 200 code confirms the send, and any other
                // code shows the server's own message. In all three cases the countdown keeps
                // running.
                if (response == null) {
                    ToastUtils.showToast(getString(R.string.data_load_fail));
                } else {
                    if (response.getCode() == 200) {
                        ToastUtils.showToast(getString(R.string.sms_code_success));
                    } else {
                        ToastUtils.showToast(response.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                dismissLoadingDialog();
                Logger.d("wiww", errorResponse);
                ToastUtils.showToast(errorResponse);
                // No code went out, so the send button is free again at once.
                timer.cancel();
                timer.onFinish();
            }

        });
    }

    //校验短信验证码
    private void validCode() {
        // Sends the trimmed phone and code with the uuid. Only a 200 reply goes on to bindPhone,
        // so a number is bound only after its code is accepted.
        showLoadingDialog();
        validCodeBean bean = new validCodeBean();
        bean.setUuid(UserMsgUtils.getUuId(this));
        validCodeBean.DataDTO data = new validCodeBean.DataDTO();
        data.setPhoneNumber(etAccount.getText().toString().trim());
        data.setSmsCode(etSms.getText().toString().trim());
        bean.setData(data);
        Logger.d("wiww-params-validCode", JSON.toJSONString(bean, false));
        OkHttpUtils.getInstancePost().url(Constant.API_BASE + Constant.valid_code)
                .jsonParams(GsonUtil.toJson(bean, false))
                .tag(this)
                .enqueue(new GsonResponseHandler<BaseResultBean>() {
                    @Override
                    public void onSuccess(int statusCode, BaseResultBean resultBean) {
                        // The dialog is dismissed before bindPhone is called, because bindPhone
                        // opens its own dialog.
                        dismissLoadingDialog();
                        if (resultBean.getCode() == 200) {
                            Logger.d("wiww-params-validCode-response", JSON.toJSONString(resultBean, false));
                            bindPhone();
                        } else {
                            ToastUtils.showToast(resultBean.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorResponse) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(errorResponse);
                    }
                });
    }

    //绑定手机号码
    private void bindPhone() {
        showLoadingDialog();
        BasePostBean bean = new BasePostBean();
        bean.setUuid(UserMsgUtils.getUuId(this));
        BasePostBean.DataBean data = new BasePostBean.DataBean();
        // The device brand from SystemUtils is sent as the user name alongside the phone number.
        data.setUserName(SystemUtils.getDeviceBrand());
        data.setPhoneNumber(etAccount.getText().toString().trim());
        bean.setData(data);
        OkHttpUtils.getInstancePost().url(Constant.API_BASE + Constant.bind_phone_number)
                .jsonParams(GsonUtil.toJson(bean, false))
                .tag(this)
                .enqueue(new GsonResponseHandler<BaseResultBean>() {
                    @Override
                    public void onSuccess(int statusCode, BaseResultBean baseResultBean) {
                        dismissLoadingDialog();
                        if (baseResultBean.getCode() == 200) {
                            // The number is read again from the field and saved locally only after
                            // a 200 reply. After that the screen closes instead of opening
                            // MainActivity.
                            UserMsgUtils.setPhone(BindPhoneActivity.this, etAccount.getText().toString().trim());
                            ToastUtils.showToast(getString(R.string.binded_success));
                            finish();
                        } else {
                            ToastUtils.showToast(baseResultBean.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorResponse) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(errorResponse);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would go on updating this screen's button after it is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down by finishing and returning true. The event is consumed
        // there, so it is not passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);


    }

}
