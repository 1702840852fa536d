/*
 * Holds a box's code, description, serial and release date in final fields, filled only through
 * the nested Builder, which is the sole caller of the private constructor. Equality covers all
 * four fields, while the hash leaves out the release date, so equal boxes still hash alike.
 */
package com._1c.license.activator.data;

import com.google.common.base.Preconditions;

import java.util.Date;

public class BoxInfo {
	


	private final String code;
	private final String descr;
	private final String serial;
	private final  Date releaseDate;
	
	

	/**
	 * Copies the builder's values at build time, so later builder calls do not affect this
	 * instance, though the Date object itself is shared by reference.
	 */
	private BoxInfo(Builder builder) {
		super();
		this.code = builder.code;
		this.descr = builder.descr;
		this.serial = builder.serial;
		this.releaseDate = builder.releaseDate;
	}
	
	@Override
	public String toString() {
		return "code=" + code + ", descr=" + descr + ", serial=" + serial + ", releaseDate=" + releaseDate;
	}

	

	public String getCode() {
		return code;
	}

	public String getDescr() {
		return descr;
	}

	public String getSerial() {
		return serial;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Serial is hashed below without a null check because build rejects a null serial.
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result + ((descr == null) ? 0 : descr.hashCode());
		result = prime * result + serial.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BoxInfo other = (BoxInfo) obj;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		if (descr == null) {
			if (other.descr != null)
				return false;
		} else if (!descr.equals(other.descr))
			return false;
		// Dates are compared through compareTo, so two dates for the same instant match; both null
		// counts as equal, and exactly one null as different.
		if (releaseDate == null) {
			if (other.releaseDate != null)
				return false;
		} else if ((other.releaseDate != null) && (releaseDate.compareTo(other.releaseDate) != 0))
			return false;
		if ((releaseDate != null) && (other.releaseDate == null) || (releaseDate == null) && (other.releaseDate != null))
			return false;
		if (!serial.equals(other.serial))
			return false;
		return true;
	}








	public static class Builder {
		
		private  String code;
		private  String descr;
		private  String serial;
		private  Date releaseDate;
		
		
		public Builder code(String code) 
		{
			this.code = code;
			return this;
		}
		
		public Builder descr(String descr) 
		{
			this.descr = descr;
			return this;
		}
		
		
		public Builder serNumber(String serNumber) 
		{
			this.serial = serNumber;
			return this;
		}
		

		public Builder releaseDate(Date releaseDate) 
		{
			this.releaseDate = releaseDate;
			return this;
		}
		
		/**
		 * Fails with IllegalArgumentException when no serial was set; code, description and
		 * release date may stay null.
		 */
		public BoxInfo build(){
			Preconditions.checkArgument(serial != null);
			return new BoxInfo(this);
		}
	}
}
