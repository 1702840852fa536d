/*
 * Immutable customer data: a name, email, enterprise and address, all optional strings set once
 * through Builder. No field is checked, so any of them may be null or empty. equals and hashCode
 * compare all fourteen fields, and toString lists only the fields that are not null. Converter
 * writes each field under a "customer." key and reads them back through the same Builder, so a
 * customer without any keys comes back with every field null.
 */
package com._1c.license.activator.data;

import java.util.Objects;

/**
 * Данные покупателя: физическое лицо или организация и адрес.
 */
public class CustomerInfo {

	private final String firstName;
	private final String middleName;
	private final String lastName;
	private final String email;
	private final String enterprise;
	private final String country;
	private final String zipCode;
	private final String state;
	private final String area;
	private final String town;
	private final String street;
	private final String house;
	private final String building;
	private final String room;

	/**
	 * The values are copied from the builder, so changing the builder later does not change this
	 * object.
	 */
	private CustomerInfo(Builder builder) {
		this.firstName = builder.firstName;
		this.middleName = builder.middleName;
		this.lastName = builder.lastName;
		this.email = builder.email;
		this.enterprise = builder.enterprise;
		this.country = builder.country;
		this.zipCode = builder.zipCode;
		this.state = builder.state;
		this.area = builder.area;
		this.town = builder.town;
		this.street = builder.street;
		this.house = builder.house;
		this.building = builder.building;
		this.room = builder.room;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public String getCountry() {
		return country;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getState() {
		return state;
	}

	public String getArea() {
		return area;
	}

	public String getTown() {
		return town;
	}

	public String getStreet() {
		return street;
	}

	public String getHouse() {
		return house;
	}

	public String getBuilding() {
		return building;
	}

	public String getRoom() {
		return room;
	}

	@Override
	public String toString() {
		// One line per non-null field in declaration order, e.g. "town : X"; a customer with every
		// field null gives an empty string.
		StringBuilder sb = new StringBuilder();
		append(sb, "firstName", firstName);
		append(sb, "middleName", middleName);
		append(sb, "lastName", lastName);
		append(sb, "email", email);
		append(sb, "enterprise", enterprise);
		append(sb, "country", country);
		append(sb, "zipCode", zipCode);
		append(sb, "state", state);
		append(sb, "area", area);
		append(sb, "town", town);
		append(sb, "street", street);
		append(sb, "house", house);
		append(sb, "building", building);
		append(sb, "room", room);
		return sb.toString();
	}

	/**
	 * The line separator is the platform's, so the text differs between operating systems.
	 */
	private static void append(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append(name + " : " + value + System.lineSeparator());
		}
	}

	/**
	 * Uses the same fourteen fields as equals, so equal customers have equal hashes.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(firstName, middleName, lastName, email, enterprise, country, zipCode, state, area, town, street, house, building, room);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing classes means an instance of a subclass never equals a CustomerInfo.
		if (obj == null || getClass() != obj.getClass())
			return false;
		CustomerInfo other = (CustomerInfo) obj;
		// A null field matches only a null field; an empty string and null are different.
		return Objects.equals(firstName, other.firstName)
				&& Objects.equals(middleName, other.middleName)
				&& Objects.equals(lastName, other.lastName)
				&& Objects.equals(email, other.email)
				&& Objects.equals(enterprise, other.enterprise)
				&& Objects.equals(country, other.country)
				&& Objects.equals(zipCode, other.zipCode)
				&& Objects.equals(state, other.state)
				&& Objects.equals(area, other.area)
				&& Objects.equals(town, other.town)
				&& Objects.equals(street, other.street)
				&& Objects.equals(house, other.house)
				&& Objects.equals(building, other.building)
				&& Objects.equals(room, other.room);
	}

	/**
	 * Unset fields stay null; setters keep the value as given, including empty strings.
	 */
	public static class Builder {

		private String firstName;
		private String middleName;
		private String lastName;
		private String email;
		private String enterprise;
		private String country;
		private String zipCode;
		private String state;
		private String area;
		private String town;
		private String street;
		private String house;
		private String building;
		private String room;

		public Builder firstName(String firstName) {
			this.firstName = firstName;
			return this;
		}

		public Builder middleName(String middleName) {
			this.middleName = middleName;
			return this;
		}

		public Builder lastName(String lastName) {
			this.lastName = lastName;
			return this;
		}

		public Builder email(String email) {
			this.email = email;
			return this;
		}

		public Builder enterprise(String enterprise) {
			this.enterprise = enterprise;
			return this;
		}

		public Builder country(String country) {
			this.country = country;
			return this;
		}

		public Builder zipCode(String zipCode) {
			this.zipCode = zipCode;
			return this;
		}

		public Builder state(String state) {
			this.state = state;
			return this;
		}

		public Builder area(String area) {
			this.area = area;
			return this;
		}

		public Builder town(String town) {
			this.town = town;
			return this;
		}

		public Builder street(String street) {
			this.street = street;
			return this;
		}

		public Builder house(String house) {
			this.house = house;
			return this;
		}

		public Builder building(String building) {
			this.building = building;
			return this;
		}

		public Builder room(String room) {
			this.room = room;
			return this;
		}

		/**
		 * Each call makes a new customer, so one builder can produce several objects.
		 */
		public CustomerInfo build() {
			return new CustomerInfo(this);
		}
	}
}
