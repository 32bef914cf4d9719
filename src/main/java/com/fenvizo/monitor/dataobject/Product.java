package com.fenvizo.monitor.dataobject;

/**
 * One bought product: its name and how many were bought.
 */
public class Product {
	private String productName;
	private int productNumber;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getProductNumber() {
		return productNumber;
	}

	public void setProductNumber(int productNumber) {
		this.productNumber = productNumber;
	}
}
