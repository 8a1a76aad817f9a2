package com.brinera.massagemat.ui.function;

import com.brinera.massagemat.R;

/**
 * A message's (or a banner's) page: the "url" extra in a WebView under a Toolbar.
 */
public class MessageDetailActivity extends WebViewActivity {

    @Override
    protected int pageTitle() {
        return R.string.title_message_detail;
    }
}
