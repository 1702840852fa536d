/*
 * Describes one license activation request: the computer, the customer, a serial, a PIN with an
 * optional previous PIN, and an optional time. The nested Builder normalizes both PINs by trimming
 * them and dropping dashes. Its build method checks the required parts before the private
 * constructor copies them. equals compares every field, the time by instant, while hashCode leaves
 * the time out.
 */
package com._1c.license.activator.data;

import com._1c.license.activator.hard.ComputerInfo;
import com.google.common.base.Preconditions;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class LicenseRequest
{
	
	private  Date time;
	private  String serial;
	private  String pin;
	private  String previousPin;
	private  CustomerInfo customer;
	private  ComputerInfo computer;
	

	private LicenseRequest(Builder builder) {
		super();
		this.time = builder.time;
		this.serial = builder.serial;
		this.pin = builder.pinCode;
		this.previousPin = builder.oldPinCode;
		this.customer = builder.customer;
		this.computer = builder.computer;
	}

	/**
	 * Computer is printed without a null check because build requires it; time and previous PIN
	 * appear only when set.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Computer info : " + System.lineSeparator());
		sb.append(computer.toString() + System.lineSeparator());
		if (customer != null) {
			sb.append("Customer info : " + System.lineSeparator());
			sb.append(customer.toString() + System.lineSeparator());
		}
		if (time != null) {
			sb.append("time : " + time + System.lineSeparator());
		}
		sb.append("serial : " + serial + System.lineSeparator());
		sb.append("pin : " + pin + System.lineSeparator());
		if (previousPin != null) {
			sb.append("previousPin : " + previousPin + System.lineSeparator());
		}
		return sb.toString();
	}

	public Date getTime() {
		return time;
	}
	
	public String getSerial() {
		return serial;
	}

	public String getPin() {
		return pin;
	}

	public String getPreviousPin() {
		return previousPin;
	}

	public CustomerInfo getCustomer() {
		return customer;
	}

	public ComputerInfo getComputer() {
		return computer;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Required fields are hashed without null checks, relying on build; only previousPin may
		// be null here.
		result = prime * result + computer.hashCode();
		result = prime * result + customer.hashCode();
		result = prime * result + pin.hashCode();
		result = prime * result + ((previousPin == null) ? 0 : previousPin.hashCode());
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
		LicenseRequest other = (LicenseRequest) obj;
		if (!computer.equals(other.computer))
			return false;
		if (!customer.equals(other.customer))
			return false;
		if (!pin.equals(other.pin))
			return false;
		if (previousPin == null) {
			if (other.previousPin != null)
				return false;
		} else if (!previousPin.equals(other.previousPin))
			return false;
		if (!serial.equals(other.serial))
			return false;
		// Times match when both are null or both denote the same instant by compareTo; exactly one
		// null makes the requests differ.
		if (time == null) {
			if (other.time != null)
				return false;
		} else if ((other.time != null) && (time.compareTo(other.time) != 0))
			return false;
		if ((time != null) && (other.time == null) || (time == null) && (other.time != null))
			return false;
		return true;
	}


	public static class Builder {
		
		private static final String PIN_SPLITTER = "-";
		private Date    time;
		private  String serial;
		private  String pinCode;
		private  String oldPinCode;
		private  CustomerInfo customer;
		private  ComputerInfo computer;
		
		
		public Builder time(Date time) 
		{
			this.time = time;
			return this;
		}
		
		public Builder serial(String serNumber) 
		{
			this.serial = serNumber;
			return this;
		}
		
		/**
		 * Stores the normalized form, so "1234-5678" and "12345678" produce equal PINs.
		 */
		public Builder pin(String pinCode) 
		{
			this.pinCode = getNormalizePin(pinCode);
			return this;
		}
	
		public Builder prevPin(String oldPinCode) 
		{
			this.oldPinCode=getNormalizePin(oldPinCode);
			return this;
		}
		
		public Builder customer(CustomerInfo customer){
		    this.customer=customer;
		    return this;
		}
		
		public Builder computer(ComputerInfo computer){
		    this.computer=computer;
		    return this;
		}
		
		
		
		/**
		 * Fails with IllegalArgumentException unless pin, computer, serial and customer are set;
		 * time and previous PIN are optional.
		 */
		public LicenseRequest build(){
			Preconditions.checkArgument(pinCode != null);
			Preconditions.checkArgument(computer != null);
			Preconditions.checkArgument(serial != null);
			Preconditions.checkArgument(customer != null);
			return new LicenseRequest(this);
		}
		
		/**
		 * Null passes through unchanged. Otherwise the PIN is trimmed, and if it has a dash it is
		 * split on each dash and the pieces are rejoined without a separator: " 123-456--789 "
		 * becomes "123456789".
		 */
		private String getNormalizePin(String pin) {
			if (pin != null) {
				pin = pin.trim();
				if (pin.contains(PIN_SPLITTER)) {
					String[] strArray = pin.split(PIN_SPLITTER);
					return StringUtils.join(strArray);
				}
			}
			return pin;
		}
	}

	

}
