/*
 * Hosts the product registration fragment in its container. Leaving through the bottom-page back
 * press stores a value under the product-register-disallow share key and finishes.
 */
package com.android.bc;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.android.bc.component.BCFragment;
import com.android.bc.deviceList.ProductRegisterFragment;
import com.android.bc.util.Utility;

public class RegisterProductActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_product_activity);
        initFragments();
    }

    protected void initFragments() {
        // Initialize and open fragments
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            BCFragment.addFragmentToContainer(fm, R.id.fr_container,
                    new ProductRegisterFragment());
        }
    }

    @Override
    protected boolean onBottomPageBackPressed() {
        // The stored value is the largest int, and returning true tells the caller the back press
        // was handled.
        Utility.setShareFileData(this, "SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW", Integer.MAX_VALUE);
        finish();
        return true;
    }
}
