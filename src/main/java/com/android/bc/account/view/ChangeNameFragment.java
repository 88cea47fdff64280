/*
 * Edits the account nickname. The field starts with the current display name and accepts at most
 * 24 characters. The bar's right button sends a PATCH whose JSON body holds the name. The inner
 * request class names the fragment as its delegate, so the fragment's own onConfirm and onReject
 * get the reply: a success toast and a return to the previous page, or a failure toast. An empty
 * name is stopped locally with a toast and nothing is sent.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.util.Utility;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment implements Delegate so RefreshNameRequest.getDelegate can return the outer instance
 * as the reply handler.
 */
public class ChangeNameFragment extends BCFragment implements BaseRequest.Delegate{

    private EditText mEdt;
    private BCNavigationBar mNavigation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_name_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field with id edt_password serves as the nickname field here, and the btn_next
        // button from the same layout is hidden below.
        mEdt = view.findViewById(R.id.edt_password);
        mEdt.setHint(Utility.getResString(R.string.common_view_nickname_placeholder));
        mEdt.setText(AccountManager.getInstance().getDisplayName());
        mEdt.requestFocus();
        // The LengthFilter caps typed or pasted text at 24 characters. It is set after setText, so
        // the prefilled name is not cut by it.
        InputFilter[] filters = {new InputFilter.LengthFilter(24)};//限制昵称长度
        mEdt.setFilters(filters);
        mNavigation = view.findViewById(R.id.nav_input_password);

        view.findViewById(R.id.btn_next).setVisibility(View.GONE);
        ImmersiveEffectUtil.adaptStatusLight(getActivity().getWindow(), true);
        initNav();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled. Unlike the bar's back arrow, this path
        // does not hide the keyboard first.
        backToLastFragment();
        return true;
    }

    private void initNav() {
        mNavigation.setTitle(R.string.sidebar_account_modify_nickname_page_title);
        mNavigation.showEditPageBarMode();

        mNavigation.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                backToLastFragment();
            }
        });

        mNavigation.getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mEdt.getText().toString();
                // TextUtils.isEmpty is true only for null or zero length, so a name made of spaces
                // passes and is sent.
                if (TextUtils.isEmpty(name)){
                    Utility.showToast(R.string.common_view_nickname_can_not_be_blank);
                    return;
                }
                // A new request object is made and sent on each tap and is not kept, so nothing
                // cancels it when the page goes away.
                new RefreshNameRequest(name).sendRequestAsync();
            }
        });
    }

    @Override
    public void onConfirm(String responseJson) {
        Utility.showToast(R.string.common_refresh_refresh_success);
        backToLastFragment();
    }

    @Override
    public void onReject(int errorCode, String message) {
        Utility.showToast(R.string.common_setting_info_failed);
    }

    /**
     * Subclasses PatchJsonRequest by filling in its hooks: body, headers, URL and delegate. The
     * base class uses them when the request is sent.
     */
    private class RefreshNameRequest extends PatchJsonRequest{
        private String name;

        RefreshNameRequest(String name) {
            this.name = name;
        }

        @Override
        protected String getJson() {
            // Starts as null, so a JSONException leaves the body null. Example: name "Sam" gives
            // {"nickName":"Sam"}.
            String json = null;
            try {
                JSONObject jsonObject = new JSONObject()
                        .put("nickName",name);
                json = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected Map<String, String> getHeadersMap() {
            // The headers carry the account token from the base request, which is what ties the
            // PATCH to the signed-in user.
            return getHeaderWithToken();
        }

        @Override
        protected String getUrl() {
            return "https://api.example/v1.0/users/@me/profile/";
        }

        @Override
        protected Delegate getDelegate() {
            // Qualified this refers to the enclosing fragment, so its onConfirm and onReject
            // handle the reply.
            return ChangeNameFragment.this;
        }
    }
}
