/*
 * Shows a Wi-Fi setup QR code for a device to scan, built from the SSID and password fragment
 * arguments, and lets the user confirm the device's scan result before moving on. onViewCreated
 * binds the views and listeners. Then onResume encodes the arguments as a small XML string and
 * draws it into the image once the image has been laid out. The layout branches on
 * isShowSoundTipsDeviceMode and isUseSupportLanguage: in sound-tip mode the user can play sample
 * success and failure sounds, otherwise a plain card is shown. The next button stays disabled
 * until one of the "heard" toggles is selected, and window brightness is changed while the
 * fragment is visible and restored when it is hidden.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.DemonstrateDialog;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.WifiHelpUrlUtil;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;
import com.google.zxing.WriterException;

import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ScanBaseQrCodeFragment extends PlayTipsSoundFragment {

    /**
     * Argument keys read to build the QR payload; both values must be non-null or no code string
     * is generated.
     */
    public static final String SSID = "SSID";
    public static final String PASSWORD = "PASSWORD";

    private BCNavigationBar nav;
    private BCLoadButton mBtnHear;
    private TextView mBtnNotHear;
    private ImageView qrCode_img;
    private TextView mSoundTipsTv;
    private CardView mNotSupportSoundTipsCard;
    private PlaySoundAnimationImageView mFailedSoundTipsButton;
    private CardView mSupportSoundTipsCard;
    private TextView mScanDistanceTv;
    private TextView mGoScanFailedHelpButton;
    private TextView mIHeardTv;
    private View mListenFailedSoundLayout;
    private View mHeardButton;
    private View mHaveHeardButton;
    private PlaySoundAnimationImageView mSoundTipsButton;

    /**
     * Brightness saved in onFragmentVisible and written back in onFragmentInVisible, so it only
     * holds a real value after the fragment has become visible once.
     */
    private float mOldscreenBrightness;

    private int qrCodeWidth;

    //扫一扫二维码需要的参数
    public static final String SCAN_CODE_STRING_KEY = "QR_CODE_STRING";

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_qrcode_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        //生成二维码并显示
        //二维码内容
        if( getArguments() != null ){
            String QRCodeString = generateScanCodeString(getArguments().getString(SSID), getArguments().getString(PASSWORD));
            Log.d(getClass().toString(), "onResume: QRCodeString generated = " + (QRCodeString != null));
            // Posting defers drawing until after layout, so getWidth() returns the measured width;
            // called directly before the first layout pass it could be 0. The code is drawn at
            // that width.
            qrCode_img.post( new Runnable() {
                @Override
                public void run() {
                    qrCode_img.setImageBitmap(generateScanCode(QRCodeString, qrCode_img.getWidth()));
                }
            });
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initEvent();
        reportEvent("QRCodeConfigWiFi", "clickEnterQRCodeScanPage");
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        //设置屏幕亮度
        Window window_visible = getActivity().getWindow();
        WindowManager.LayoutParams lp_visible = window_visible.getAttributes();
        mOldscreenBrightness = lp_visible.screenBrightness;
        // screenBrightness is a fraction from 0 to 1, so this sets about a third of full
        // brightness; the previous value, which may be the negative "no override" value, is saved
        // first so it can be restored exactly.
        lp_visible.screenBrightness = 0.33F;
        window_visible.setAttributes(lp_visible);
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        //恢复亮度
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Writes back the value saved when the fragment became visible, undoing the brightness
        // change.
        lp.screenBrightness = mOldscreenBrightness;
        window.setAttributes(lp);
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToLastFragment();
        return true;
    }

    private void initEvent() {
        nav.getRightButton().setVisibility(View.GONE);
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToLastFragment();
            }
        });
        nav.setDividerVisible(false);

        mBtnHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound-tip devices without a supported language go to the sound-based connect
                // page; every other case goes to OnConnectFragment.
                if( isShowSoundTipsDeviceMode() && !isUseSupportLanguage() ){
                    OnConnectWithSoundFragment onConnectWithSoundFragment = new OnConnectWithSoundFragment();
                    goToSubFragment(onConnectWithSoundFragment);
                    reportEvent("QRCodeConfigWiFi", "clickEnterAutoLoginPageAfterScanSuccess");
                }else{
                    OnConnectFragment onConnectFragment = new OnConnectFragment();
                    Bundle bundle = new Bundle();
                    if( getArguments() != null ){
                        // getInt returns 0 when the key is absent, so a missing or zero TYPE is
                        // passed on as 2 and any other value is forwarded unchanged. With no
                        // arguments at all, the click does nothing.
                        int type = getArguments().getInt("TYPE");
                        if( type != 0 ) {
                            bundle.putInt("TYPE", type);
                        }else{
                            bundle.putInt("TYPE", 2);
                        }
                        onConnectFragment.setArguments(bundle);
                        goToSubFragment(onConnectFragment);
                    }
                }
            }
        });

        mBtnNotHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the scan-failure help page chosen for the device currently being edited.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WebViewActivity_URL_KEY", WifiHelpUrlUtil.getScanFailedHelpWebUrl(GlobalAppManager.getInstance().getEditDevice()));
                startActivity(intent);

                reportEvent("QRCodeConfigWiFi", "clickScanFailedHelp");
            }
        });

        qrCode_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DemonstrateDialog mDialog = new DemonstrateDialog(getContext(), 3);
                mDialog.show();
                // Re-encodes the same SSID and password at the on-screen image's width, so the
                // dialog shows the same code as the page.
                mDialog.setQrCodeBitmap(generateScanCode(generateScanCodeString(getArguments().getString(SSID), getArguments().getString(PASSWORD)), qrCode_img.getWidth()));
            }
        });

        mHaveHeardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle acts as a gate: selecting it enables the next button and deselecting
                // it disables it again, matching the disabled state set in initView.
                mHaveHeardButton.setSelected(!mHaveHeardButton.isSelected());
                mBtnHear.setEnabled(mHaveHeardButton.isSelected());
            }
        });

        mSoundTipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the button's selected state, then toggles playback of the success sound.
                if( mSoundTipsButton.isSelected() ){
                    mSoundTipsButton.setSelected(false);
                }else {
                    mSoundTipsButton.setSelected(true);
                }
                playOrStopTheSound();
            }
        });

        mFailedSoundTipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the success button, but for the failure sample sound.
                if( mFailedSoundTipsButton.isSelected() ){
                    mFailedSoundTipsButton.setSelected(false);
                }else {
                    mFailedSoundTipsButton.setSelected(true);
                }
                playOrStopTheFailedSound();
            }
        });

        mHeardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as mHaveHeardButton, but inside the sound-tips card; either toggle
                // sets whether mBtnHear is enabled.
                mHeardButton.setSelected(!mHeardButton.isSelected());
                mBtnHear.setEnabled(mHeardButton.isSelected());
            }
        });

        setMediaPlayerCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends on its own, the selected state is flipped again, undoing the
                // flip that was made when a click started playback.
                if( mSoundTipsButton.isSelected() ){
                    mSoundTipsButton.setSelected(false);
                }else {
                    mSoundTipsButton.setSelected(true);
                }
            }
        });

        setFailedMediaPlayerCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Same completion handling for the failure sound and its button.
                if( mFailedSoundTipsButton.isSelected() ){
                    mFailedSoundTipsButton.setSelected(false);
                }else {
                    mFailedSoundTipsButton.setSelected(true);
                }
            }
        });
    }

    /**
     * 生成二维码需要的字符串
     */
    private String generateScanCodeString(String eSsid, String password ){
        // Stays null when either input is missing. It is set to "" before serializing, so a
        // failure inside the try returns an empty string instead.
        String scanCode = null;
        if( eSsid != null && password != null ) {
            scanCode = "";
            try {
                XmlPullParserFactory pullParser = XmlPullParserFactory.newInstance();
                XmlSerializer xmlSerializer = pullParser.newSerializer();

                StringWriter stringWriter = new StringWriter();
                xmlSerializer.setOutput(stringWriter);

                xmlSerializer.startDocument("UTF-8", true);

                // Produces <QR><S>ssid</S><P>password</P>, an optional <L> language element in
                // sound-tip mode, and <C> with the UID suffix; the serializer escapes XML special
                // characters in the text.
                xmlSerializer.startTag(null, "QR");

                xmlSerializer.startTag(null, "S");
                xmlSerializer.text(eSsid);
                xmlSerializer.endTag(null, "S");

                xmlSerializer.startTag(null, "P");
                xmlSerializer.text(password);
                xmlSerializer.endTag(null, "P");

                if( isShowSoundTipsDeviceMode() ){
                    xmlSerializer.startTag(null, "L");
                    xmlSerializer.text(getDeviceLanguage());
                    xmlSerializer.endTag(null, "L");
                }

                xmlSerializer.startTag(null, "C");
                String deviceUid = GlobalAppManager.getInstance().getEditDevice().getDeviceUid();
                int length = deviceUid.length();
                // Takes the last four characters of the device UID, e.g. a 10-character UID gives
                // substring(6, 10). A UID shorter than four characters throws, and the catch below
                // turns that into an empty result.
                String checkSumStr = deviceUid.substring(length - 4, length);
                xmlSerializer.text(checkSumStr);
                xmlSerializer.endTag(null, "C");

                xmlSerializer.endTag(null, "QR");

                xmlSerializer.endDocument();

                scanCode = stringWriter.toString();

                // Drops the XML declaration written by startDocument, so the encoded payload
                // begins at the root element.
                int rootIndex = scanCode.indexOf("<QR>");
                scanCode = scanCode.substring( rootIndex, scanCode.length() );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return scanCode;
    }

    /**
     * 显示声音提醒的布局
     */
    private void showSoundTipsLayout() {
        mNotSupportSoundTipsCard.setVisibility(View.GONE);
        mSupportSoundTipsCard.setVisibility(View.VISIBLE);
    }

    /**
     * 显示不支持声音提示的布局
     */
    private void showNotSupportSoundTipsLayout() {
        // The help link is shown only when AppClient's client check returns true.
        mBtnNotHear.setVisibility(AppClient.getIsReolinkClient() ? View.VISIBLE : View.GONE);
        mNotSupportSoundTipsCard.setVisibility(View.VISIBLE);
        mSupportSoundTipsCard.setVisibility(View.GONE);
    }

    private void initView() {
        this.mBtnHear                   = (BCLoadButton)getView().findViewById(R.id.btn_hear);
        this.mBtnNotHear                = (TextView) getView().findViewById(R.id.btn_not_hear);
        this.mHaveHeardButton           = getView().findViewById(R.id.i_heard_tips_button);
        this.mSoundTipsButton           = (PlaySoundAnimationImageView) getView().findViewById(R.id.play_sound_button);
        this.mFailedSoundTipsButton     = (PlaySoundAnimationImageView) getView().findViewById(R.id.play_failed_sound_button);
        this.mGoScanFailedHelpButton    = (TextView) getView().findViewById(R.id.go_scan_failed_help_tv);
        this.mNotSupportSoundTipsCard   = (CardView) getView().findViewById(R.id.not_support_sound_tips_card);
        this.mSupportSoundTipsCard      = (CardView) getView().findViewById(R.id.support_sound_card);
        this.mScanDistanceTv            = (TextView) getView().findViewById(R.id.base_qr_code_distance_tv);
        this.mListenFailedSoundLayout   = getView().findViewById(R.id.failed_sound_listen_layout);
        this.mHeardButton               = getView().findViewById(R.id.support_sound_i_heard_tips_button);
        this.mIHeardTv                  = (TextView) getView().findViewById(R.id.i_heard_tips_tv);
        this.nav                        = (BCNavigationBar) getView().findViewById(R.id.nav);
        this.qrCode_img                 = (ImageView) getView().findViewById(R.id.im_base_qr);

        // Starts disabled; only the two heard toggles enable it.
        mBtnHear.setEnabled(false);

        mIHeardTv.setText(String.format(Utility.getResString(R.string.smart_config_if_heard_voice), Utility.getResString(R.string.smart_config_beep_scan_success_sound)));

        // Only distances 20 and 30 have matching text; any other value leaves the text from the
        // layout.
        if( ResetDeviceFragment.getQrCodeDistance() == 20 ){
            mScanDistanceTv.setText(String.format(Utility.getResString(R.string.smart_config_camera_scan_code_with_some_distance), Utility.getResString(R.string.smart_config_20cm_8inches)));
        }else if( ResetDeviceFragment.getQrCodeDistance() == 30 ){
            mScanDistanceTv.setText(String.format(Utility.getResString(R.string.smart_config_camera_scan_code_with_some_distance), Utility.getResString(R.string.smart_config_30cm_12inches)));
        }

        if( isShowSoundTipsDeviceMode() ) {
            // Loads the success and failure sample sounds, which is done only in sound-tip mode.
            initMediaPlayer(R.raw.z_consucc, R.raw.z_confail);
            showSoundTipsLayout();
            if( isUseSupportLanguage() ){
                showSupportLanguageUI();
            }else{
                showNotSupportLanguageUI();
            }
        }else{
            showNotSupportSoundTipsLayout();
        }
    }

    /**
     * With a supported language, the failure-sound row and the inline help text are hidden, and
     * the separate help button follows the client check.
     */
    private void showSupportLanguageUI() {
        mBtnNotHear.setVisibility(AppClient.getIsReolinkClient() ? View.VISIBLE : View.GONE);
        mListenFailedSoundLayout.setVisibility(View.GONE);
        mGoScanFailedHelpButton.setVisibility(View.GONE);
    }

    private void showNotSupportLanguageUI() {
        // Without a supported language, the failure-sound sample and an inline help sentence are
        // shown in place of the separate help button.
        mBtnNotHear.setVisibility(View.GONE);
        mListenFailedSoundLayout.setVisibility(View.VISIBLE);
        mGoScanFailedHelpButton.setVisibility(View.VISIBLE);

        if( !AppClient.getIsReolinkClient() ) {
            // When the client check is false, the help text is left empty.
            mGoScanFailedHelpButton.setText("");
        }else{
            SpannableStringBuilder spannableFailedStringBuilder = new SpannableStringBuilder();
            String failedSoundString = Utility.getResString(R.string.smart_config_fail_sound);
            String failedTipString = String.format(Utility.getResString(R.string.smart_config_scan_faild), failedSoundString);
            String clickHereString = AppClient.getIsReolinkClient() ? Utility.getResString(R.string.smart_config_click_here_for_help) : "";
            ClickableSpan failedClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("WebViewActivity_URL_KEY", WifiHelpUrlUtil.getScanFailedHelpWebUrl(GlobalAppManager.getInstance().getEditDevice()));
                    startActivity(intent);
                    reportEvent("QRCodeConfigWiFi", "clickScanFailedHelp");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Utility.getResColor(R.color.hyperlink_text_color));
                    ds.setUnderlineText(false);
                }
            };
            spannableFailedStringBuilder.append(failedTipString).append(clickHereString);
            // Bolds the failure-sound name where it appears inside the formatted tip.
            spannableFailedStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                    failedTipString.indexOf(failedSoundString),
                    failedTipString.indexOf(failedSoundString) + failedSoundString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The clickable span covers only the appended help phrase. If the tip is 40 characters
            // and the phrase 15, the span runs from 40 to 55.
            spannableFailedStringBuilder.setSpan(failedClickableSpan, failedTipString.length(), spannableFailedStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the
            // transparent highlight colour hides the tap highlight.
            mGoScanFailedHelpButton.setMovementMethod(LinkMovementMethod.getInstance());
            mGoScanFailedHelpButton.setHighlightColor(Utility.getResColor(R.color.transparent));
            //设置需要显示文字
            mGoScanFailedHelpButton.setText(spannableFailedStringBuilder);
        }
    }

    /**
     * 生成二维码图片
     */
    private Bitmap generateScanCode(String qrCode, int widthOfCode){
        // Returns null when encoding throws WriterException, so callers may set a null bitmap.
        Bitmap qrCodeBitmap = null;
        try {
            qrCodeBitmap = EncodeHandler.createQRCode(qrCode, widthOfCode);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return qrCodeBitmap;
    }
}
