/*
 * A Serializable holder for a bank card's code, name, bank type, type and card number, so it can
 * be passed in an Intent or Bundle. Of these fields, only the name and the card number have
 * getters.
 */
package com.brinera.massagemat.ui.withdraw;

import java.io.Serializable;

/** One bank card as the server lists it (queryBank). */
public class BankCardInfo implements Serializable {
	private String bankCode;
	private String bankName;
	private String bankType;
	private String type;
	private String cardNum;

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
}
