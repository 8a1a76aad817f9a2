package com.brinera.massagemat.ui.withdraw;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;

/** The service agreement for withdrawals; its text is a string resource set in the layout. */
public class ServiceAgreementActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_agreement);
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
