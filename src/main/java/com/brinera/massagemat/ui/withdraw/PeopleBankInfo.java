package com.brinera.massagemat.ui.withdraw;

import java.io.Serializable;

/** A card holder (name, ID number) with the card. Passed in extras ("bankInfo", "card"). */
public class PeopleBankInfo implements Serializable {
	private String name;
	private String cardIdNumber;
	private BankCardInfo cardInfo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCardIdNumber() {
		return cardIdNumber;
	}

	public void setCardIdNumber(String cardIdNumber) {
		this.cardIdNumber = cardIdNumber;
	}

	public BankCardInfo getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(BankCardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}
}
