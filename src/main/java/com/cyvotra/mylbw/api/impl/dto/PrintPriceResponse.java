/*
 * Response that carries a print price as a double, together with currency, taxes and free text, on
 * top of the common BaseResponse fields.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class PrintPriceResponse extends BaseResponse {

	@Expose
	private double price;
	
	@Expose
	private String currency;
	
	@Expose
	private String taxes;
	
	@Expose
	private String text;
	
	/**
	 * Leaves price at 0.0 and all the strings null.
	 */
	public PrintPriceResponse() {
		super();
	}

	public String getCurrency() {
		return currency;
	}

	public double getPrice() {
		return price;
	}

	public String getTaxes() {
		return taxes;
	}

	public String getText() {
		return text;
	}

	public void setCurrency(String currency) {
		this.currency= currency;
	}

	public void setPrice(double price) {
		this.price= price;
	}

	public void setTaxes(String taxes) {
		this.taxes= taxes;
	}

	public void setText(String text) {
		this.text= text;
	}

	/**
	 * Sets only price, currency and taxes; text stays null until setText is called.
	 */
	public PrintPriceResponse(double price, String currency, String taxes) {
		super();
		this.price= price;
		this.currency= currency;
		this.taxes= taxes;
	}
	
}
