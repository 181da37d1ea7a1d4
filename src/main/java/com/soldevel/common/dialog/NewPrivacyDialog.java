/*
 * Shows a privacy consent dialog with a title and an agreement text in which the service agreement
 * name and the privacy policy name each appear twice as colored links to their URLs. The Builder
 * collects the context, the title and both URLs, and build always uses the theme-less constructor.
 * initView binds the buttons and the title. Only when both URLs are non-empty does it build a
 * SpannableString with URL, color and underline-removing spans at fixed character ranges, and it
 * then enables LinkMovementMethod so that taps open the links. Confirm dismisses the dialog before
 * calling onConfirm, while cancel calls onCancel without dismissing.
 */
package com.soldevel.common.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldevel.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class NewPrivacyDialog extends BaseDialog  implements View.OnClickListener  {

    private Button btnOK,btnCancel;

    private TextView titleView;
    private TextView msgView;

    String title;
    String message;
    private String appPrivacyUrl;
    private String serviceAgreementUrl;

    /**
     * Set through setOnCenterClickListner. When it is null, confirm only dismisses the dialog and
     * cancel does nothing apart from tracking.
     */
    OnCenterClickListner mListener;

    /**
     * The title and both URLs are copied before initView, because initView reads them immediately.
     */
    public NewPrivacyDialog(Builder builder) {
        super(builder.context);
         this.title = builder.title;
         this.appPrivacyUrl = builder.appPrivacyUrl;
         this.serviceAgreementUrl = builder.serviceAgreementUrl;
        initView();
    }

    public NewPrivacyDialog(final Context context, final int theme,Builder builder) {
        super(context,theme);
        this.title = builder.title;
        this.appPrivacyUrl = builder.appPrivacyUrl;
        this.serviceAgreementUrl = builder.serviceAgreementUrl;
        initView();
    }

    private void initView() {
        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        msgView = (TextView) findViewById(R.id.msgView);
        titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText(title);

        // Cancelable type 3 is applied on every construction, independent of anything in the
        // Builder.
        setCancelableType(3);

        // If either URL is null or empty, msgView keeps its layout text and no links are set, so
        // both links require both URLs.
        if (TextUtils.isEmpty(appPrivacyUrl) || TextUtils.isEmpty(serviceAgreementUrl)){
            return;
        }

        // The span offsets below are character indexes into this exact string, and end offsets are
        // exclusive. For example, 111–117 and 118–124 are six characters each, because 《服务协议》 and
        // 《隐私政策》 are six characters, and the single character 和 sits at 117 between them. Editing
        // any text before or inside these names shifts every range.
        String content = "易销存应用由星河市蓝川云服务有限公司（以下简称“蓝川公司”）为您提供的一款进销存财务一体化产品。蓝川公司十分尊重您的个人信息数据，并会尽全力保护您的个人信息和数据的安全可靠。\r\n\r\n使用易销存应用前，请您务必仔细阅读并了解《服务协议》和《隐私政策》各条款，包括但不限于：\r\n1、电话权限：方便使用人工服务；\r\n\r\n您可以点击绿色字体下载阅读《服务协议》和《隐私政策》，如您同意，请点击“同意”按钮继续体验易销存应用。";

        SpannableString sp = new SpannableString(content);//需要变色的文字
        // Resolves the link color from resources for this dialog's context.
        int linkColor = ContextCompat.getColor(getContext(),R.color.color_05C867);//链接文字颜色

        // 《服务协议》和《隐私政策》第一次出现的位置
        sp.setSpan(new URLSpan(serviceAgreementUrl), 111, 117,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(linkColor), 111, 117,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp.setSpan(new URLSpan(appPrivacyUrl), 118, 124,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(linkColor), 118, 124,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 《服务协议》和《隐私政策》第二次出现的位置
        sp.setSpan(new URLSpan(serviceAgreementUrl), 170, 176,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(linkColor), 170, 176,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp.setSpan(new URLSpan(appPrivacyUrl), 177, 183,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(linkColor), 177, 183,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Applied over exactly the same four ranges as the URLSpans.
        sp.setSpan(new MyUnderlineSpan(), 111, 117, //去掉链接下划线
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new MyUnderlineSpan(), 118, 124, //去掉链接下划线
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp.setSpan(new MyUnderlineSpan(), 170, 176, //去掉链接下划线
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new MyUnderlineSpan(), 177, 183, //去掉链接下划线
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        msgView.setText(sp);//给TextView设置内容

        // Without this movement method, the URLSpans are drawn but taps on them do nothing.
        msgView.setMovementMethod(LinkMovementMethod.getInstance());


    }

    /**
     * Replaces the whole msgView text with plain text, which drops the link spans set up in
     * initView.
     */
    public void setMessage(String content) {
        msgView.setText(content);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_privacy_new;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnOK) {
            dismiss();
            if (mListener != null) {
                mListener.onConfirm();
            }

        } else if (id == R.id.btnCancel) {
            // Cancel does not dismiss, so the listener decides whether the dialog closes.
            if (mListener != null) {
                mListener.onCancel();
            }

        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOnCenterClickListner(OnCenterClickListner l){
        mListener =l;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * onConfirm runs after the dialog is dismissed, while onCancel runs with the dialog still
     * showing.
     */
    public interface OnCenterClickListner {
        void onConfirm();
        void onCancel();
    }



    /**
     * 定义一个去掉下划线的类
     */
    class MyUnderlineSpan extends UnderlineSpan {
        /**
         * Forces underlining off whenever the spanned text in this range is drawn.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false); //去掉下划线
        }
    }

    public static class Builder {
        Context context;

        String title;
        String appPrivacyUrl;
        String serviceAgreementUrl;


        public Builder(Context context) {
            this.context = context;

        }

        public Builder setTitle( String title) {
            this.title = title;
            return this;
        }

        public Builder setAppPrivacyUrl(String appPrivacyUrl) {
            this.appPrivacyUrl = appPrivacyUrl;
            return this;
        }

        public Builder setServiceAgreementUrl(String serviceAgreementUrl) {
            this.serviceAgreementUrl = serviceAgreementUrl;
            return this;
        }

        /**
         * Always uses the theme-less constructor. The themed constructor can only be called
         * directly, with the context and theme passed separately.
         */
        public NewPrivacyDialog build() {
            return new NewPrivacyDialog(this);
        }




    }

}
