package com.brinera.massagemat.ui.function;

import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;

/**
 * The backend's refund page of the logged-in merchant, shown like the history page.
 */
public class ManageRefundActivity extends WebViewActivity {

    @Override
    protected int pageTitle() {
        return R.string.title_refund;
    }

    @Override
    protected String pageUrl() {
        return "http://history.massage-vendor.example/AppHistory/refund.html?shanghuid=" + AccountKeeper.getShanghuId(this);
    }
}
