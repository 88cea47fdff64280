/*
 * Shows a device UID as text and as a QR code so another phone can scan it. onActivityCreated
 * calls findViews, which reads the UID_TO_SHARE and FRAGMENT_TITLE arguments, sets the bar title
 * and UID text, and asks generateScanCodeString for an XML payload that EncodeHandler draws as a
 * bitmap. The bar's back button and the system back key both return to the previous fragment.
 */
package com.android.bc.remoteConfig;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.google.zxing.WriterException;

import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ShareFragment extends BCFragment {

    /**
     * Argument keys read in findViews: callers put the navigation bar title under FRAGMENT_TITLE
     * and the UID to encode under UID_TO_SHARE.
     */
    public static final String FRAGMENT_TITLE = "FRAGMENT_TITLE";
    public static final String UID_TO_SHARE = "UID_TO_SHARE";

    private static final String TAG = "AppInfoFragment";

    private TextView mUidText;
    private ImageView mUidCode;
    private TextView mUidScanTip;

    protected BCNavigationBar mNavigationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.remote_share_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because findViews reads them
        // through getView(), which returns the inflated layout only after onCreateView has
        // returned.
        findViews();
        setListener();

        reportEvent("RemoteConfig    ", "enterSharePage");
    }

    private void setListener() {
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });
    }

    private void findViews() {
        View shareView = getView();
        mUidText = (TextView) shareView.findViewById(R.id.uid_text);
        mUidCode = (ImageView) shareView.findViewById(R.id.uid_code);
        mUidScanTip = (TextView)shareView.findViewById(R.id.uid_scan_tip);
        mUidScanTip.setText(R.string.remote_config_share_page_tip);
        mNavigationBar = (BCNavigationBar) shareView.findViewById(R.id.share_title_bar);

        if (getArguments() != null) {
            mNavigationBar.setTitle(getArguments().getString(FRAGMENT_TITLE));
        }
        // The share page has nothing to save, so the bar's save button is hidden.
        mNavigationBar.hideSaveButton();

        Bundle bundle = this.getArguments();
        String uid = null;
        // getArguments() may be null when the fragment was created without arguments. The
        // getString call then throws, and the catch leaves uid null, so only the error below is
        // logged.
        try {
            uid = bundle.getString(UID_TO_SHARE);
        } catch (Exception e) {
            uid = null;
        }

        // With a missing or empty UID, the UID text and QR image stay as the layout defines them.
        if (uid == null || TextUtils.isEmpty(uid)) {
            Log.e(TAG, "(generateScanCode) ---uid  is null");
        } else {
            mUidText.setText(uid);
            String scanCodeString = generateScanCodeString(uid);
            if (scanCodeString != null && !TextUtils.isEmpty(scanCodeString)) {
                Bitmap bitmap = null;
                try {
                    // The QR side length is a dimension resource cast to whole pixels. A
                    // WriterException leaves bitmap null, and setImageBitmap(null) then shows no
                    // image.
                    bitmap = EncodeHandler.createQRCode(scanCodeString,
                            (int) this.getResources().getDimension(R.dimen.remote_share_image_size));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                mUidCode.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Serializes the payload <S><UID>uid</UID><OPE>1</OPE></S>, where the serializer escapes
     * markup characters in the uid. For uid "ABC" the result is
     * "<S><UID>ABC</UID><OPE>1</OPE></S>". A null uid returns null. If an exception is thrown, the
     * last value assigned is returned, which is "" when serialization failed before toString.
     */
    private String generateScanCodeString(String uid) {
        String result = null;
        if (uid == null) {
            Log.e(TAG, "(Uid) --- is null");
        } else {
            result = "";
            try {
                XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                XmlSerializer serializer = pullParserFactory.newSerializer();
                StringWriter outString = new StringWriter();
                serializer.setOutput(outString);
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "S");
                serializer.startTag(null, "UID");
                serializer.text(uid);
                serializer.endTag(null, "UID");
                serializer.startTag(null, "OPE");
                serializer.text("1");
                serializer.endTag(null, "OPE");
                serializer.endTag(null, "S");
                serializer.endDocument();
                result = outString.toString();
                // Drop the XML declaration, keep only the <S> element
                int startIndex = result.indexOf("<S>");
                String subStr = result.substring(startIndex, result.length());
                result = subStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public boolean onBackPressed() {
        // Navigates back first, then passes on whatever super returns.
        backToLastFragment();
        return super.onBackPressed();
    }
}
