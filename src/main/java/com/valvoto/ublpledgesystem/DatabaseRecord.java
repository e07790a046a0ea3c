/*
 * Holds one branch's coordinates, address, region, district, number and name, all fixed by the
 * constructor, plus a distance that is set afterwards through adddistance.
 */
package com.valvoto.ublpledgesystem;

public class DatabaseRecord {

	private float latitude;
	private float longitude;
	private String address;
	private String region;
	private String branchno;
	private String branchname;
	private String district;
	/**
	 * Stays null until adddistance runs; getdistance unboxes it to a float, so it must only be
	 * called after adddistance.
	 */
	Float distance;
	/**
	 * Arguments run region, district, branchno, branchname, which differs from the field order
	 * above.
	 */
	public DatabaseRecord(float latitude,float longitude,String address,
			String region,String district,String branchno,String branchname) {
		
		this.latitude=latitude;
		this.longitude=longitude;
		this.address=address;
		this.region=region;
		this.district=district;
		this.branchno=branchno;
		this.branchname=branchname;
	}
	public float getlatitude(){
		return latitude;
	}
	public float getlongitude(){
		return longitude;
	}
	public float getdistance(){
		return distance;
	}
	public void adddistance(float d){
		this.distance=d;
	}
	public String getaddress(){
		return address;
	}
	public String getbranchname(){
		return branchname;
	}
	public String getbranchno(){
		return branchno;
	}
	public String getdistrict(){
		return district;
	}
	public String getregion(){
		return region;
	}
	
}
