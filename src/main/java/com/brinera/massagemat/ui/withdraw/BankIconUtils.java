package com.brinera.massagemat.ui.withdraw;

import com.brinera.massagemat.R;

/** Maps a bank name to its icon; an unknown bank gets the plain bank logo. */
public class BankIconUtils {
	private static final String[] NAMES = {"工商银行", "建设银行", "农业银行", "中国银行", "招商银行"};
	private static final int[] ICONS = {R.drawable.bank_icbc, R.drawable.bank_ccb, R.drawable.bank_abc,
			R.drawable.bank_boc, R.drawable.bank_cmb};

	public static int getBankIcon(String bankName) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(bankName)) {
				return ICONS[i];
			}
		}
		return R.drawable.logo_bank;
	}
}
