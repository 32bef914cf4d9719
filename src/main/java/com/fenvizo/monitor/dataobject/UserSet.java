package com.fenvizo.monitor.dataobject;

import java.util.List;

/**
 * The user's packages, sets, services and usage. Each list stays null until set; the windows read
 * only the first element of each.
 */
public class UserSet {
	private List<PackageSet> packageSetList;
	private List<ProductPackage> productPackageList;
	private List<BusinessService> serviceList;
	private List<UserStatis> userStatisList;

	public List<PackageSet> getPackageSetList() {
		return packageSetList;
	}

	public void setPackageSetList(List<PackageSet> packageSetList) {
		this.packageSetList = packageSetList;
	}

	public List<ProductPackage> getProductPackageList() {
		return productPackageList;
	}

	public void setProductPackageList(List<ProductPackage> productPackageList) {
		this.productPackageList = productPackageList;
	}

	public List<BusinessService> getServiceList() {
		return serviceList;
	}

	public void setServiceList(List<BusinessService> serviceList) {
		this.serviceList = serviceList;
	}

	public List<UserStatis> getUserStatisList() {
		return userStatisList;
	}

	public void setUserStatisList(List<UserStatis> userStatisList) {
		this.userStatisList = userStatisList;
	}
}
