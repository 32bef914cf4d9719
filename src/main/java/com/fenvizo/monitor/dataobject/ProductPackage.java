package com.fenvizo.monitor.dataobject;

import java.util.List;

/**
 * A product package: its name and the products in it. The list stays null until set.
 */
public class ProductPackage {
	private String packageName;
	private List<Product> productList;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}
}
