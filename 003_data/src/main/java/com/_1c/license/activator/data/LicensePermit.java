/*
 * Bundles a license request, its box, a long permitions value and a signature byte array into a
 * value object that only the nested Builder constructs. Equality and hash cover all four parts,
 * and the signature is compared by content.
 */
package com._1c.license.activator.data;

import com.google.common.base.Preconditions;

import java.util.Arrays;

public class LicensePermit {

	private final LicenseRequest request;
	private final BoxInfo box;
	private final long permitions;
	/**
	 * The array is kept and returned by reference, so a caller that changes it also changes this
	 * permit.
	 */
	private final byte[] sign;
	
	

	

	private LicensePermit(Builder builder) {
		super();
		this.request = builder.request;
		this.box = builder.box;
		this.permitions = builder.permitions;
		this.sign = builder.sign;
	}
	
	
	/**
	 * Prints only the request and the box, one per line; permitions and sign are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append("Request : "+ this.request.toString()+System.lineSeparator());
		sb.append("Box : "+ this.box.toString()+System.lineSeparator());
		
	   return sb.toString();
	}




	public LicenseRequest getRequest() {
		return request;
	}

	public BoxInfo getBox() {
		return box;
	}

	public long getPermitions() {
		return permitions;
	}

	public byte[] getSign() {
		return sign;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + box.hashCode();
		// Folds the long into an int by XOR of its two halves: 5 gives 5, and 2^32+1 gives 0.
		result = prime * result + (int) (permitions ^ (permitions >>> 32));
		result = prime * result + request.hashCode();
		result = prime * result + Arrays.hashCode(sign);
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
		LicensePermit other = (LicensePermit) obj;
		if (!box.equals(other.box))
			return false;
		if (permitions != other.permitions)
			return false;
		if (!request.equals(other.request))
			return false;
		if (!Arrays.equals(sign, other.sign))
			return false;
		return true;
	}


	public static class Builder {
		
		private  LicenseRequest request;
		private  BoxInfo box;
		private  long permitions;
		private  byte[] sign;
		
		
		public Builder request(LicenseRequest request) 
		{
			this.request = request;
			return this;
		}
		
		public Builder box(BoxInfo box) 
		{
			this.box = box;
			return this;
		}
		
		public Builder permitions(long permitions) 
		{
			this.permitions=permitions;
			return this;
		}
		
		public Builder sign(byte[] sign) 
		{
			this.sign=sign;
			return this;
		}

		/**
		 * Request and box must be set. Permitions defaults to 0 and sign to null, which
		 * Arrays.hashCode and Arrays.equals both accept.
		 */
		public LicensePermit build(){
			Preconditions.checkArgument(request != null);
			Preconditions.checkArgument(box   != null);
			return new LicensePermit(this);
		}
	}
}
